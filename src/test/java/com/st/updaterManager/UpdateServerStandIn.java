package com.st.updaterManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Test helper: the stand-in update server as the README runs it, Python's http.server on
 * 127.0.0.1 and a free port, serving a copy of stubs/update-server that a test may change.
 */
public class UpdateServerStandIn implements AutoCloseable {

	private final Process process;

	/** Served folder */
	public final Path root;

	/** Base URL, ending with "/" */
	public final String url;

	public UpdateServerStandIn() throws IOException {
		root = Files.createTempDirectory("update-server");
		Path stubs = Paths.get("stubs/update-server");
		try (Stream<Path> files = Files.walk(stubs)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = root.resolve(stubs.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		process = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
				"--directory", root.toString()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Matcher port = Pattern.compile("port (\\d+)").matcher(String.valueOf(out.readLine()));
		if (!port.find()) {
			process.destroy();
			throw new IOException("update server did not start");
		}
		url = "http://127.0.0.1:" + port.group(1) + "/";
		Thread drain = new Thread(() -> out.lines().forEach(line -> { }));
		drain.setDaemon(true);
		drain.start();
	}

	/** Point the updater at this server */
	public UpdateServerStandIn use() {
		Utility.SERVER_URL = url;
		Utility.PROD_SERVER_URL = url;
		return this;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** Fresh updater.ini with the defaults the program's start writes */
	public static void freshIni() throws IOException {
		Files.deleteIfExists(Paths.get(FileManager.PROGRAMMER_PATH + FileManager.INI_FILE));
		Utility.setIniParameters();
	}
}
