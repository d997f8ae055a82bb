package com.st.updaterManager;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ini4j.Wini;

/**
 * Files of the updater: the updater.ini settings file in the user's programmer folder, the
 * updater folder, unzipping a downloaded updater package and restoring the installed updater.
 */
public class FileManager {

	private static final Logger LOGGER = LogManager.getLogger(FileManager.class.getName());

	/** Folder of the user's programmer settings, ending with "/" */
	public static String PROGRAMMER_PATH = Utility.getProgrammerPath();

	/** Name of the updater settings file in {@link #PROGRAMMER_PATH} */
	public static String INI_FILE = "updater.ini";

	/** Folder the updater is copied to and run from */
	public static String UPDATER_PATH = PROGRAMMER_PATH + "updater";

	/** [Proxy] keys and the values used while updater.ini has none */
	private static final String[][] PROXY_DEFAULTS = { { "Type", "1" }, { "HttpName", "" }, { "HttpPort", "80" },
			{ "User", "" }, { "Password", "" } };

	static {
		Utility.createDirectory(PROGRAMMER_PATH);
	}

	/**
	 * @return the value of the key in updater.ini, "" if the file, the section or the key is missing
	 */
	public static String getUpdateIniParameter(String section, String key) {
		File iniFile = new File(PROGRAMMER_PATH + INI_FILE);
		if (!iniFile.exists()) {
			return "";
		}
		try {
			String value = new Wini(iniFile).get(section, key);
			return value == null ? "" : value;
		} catch (IOException e) {
			LOGGER.error("Can't read " + iniFile + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Write the key in updater.ini, creating the file if needed
	 */
	public static void setUpdateIniParameter(String section, String key, String value) {
		File iniFile = new File(PROGRAMMER_PATH + INI_FILE);
		try {
			iniFile.createNewFile();
			Wini ini = new Wini(iniFile);
			ini.put(section, key, value);
			ini.store();
		} catch (IOException e) {
			LOGGER.error("Can't write " + iniFile + ": " + e.getMessage());
		}
	}

	/**
	 * @return the [Proxy] parameters Type, HttpName, HttpPort, User and Password of updater.ini
	 */
	public static HashMap<String, String> getProxyParameter() {
		HashMap<String, String> proxyParameter = new HashMap<String, String>();
		for (String[] keyDefault : PROXY_DEFAULTS) {
			String value = getUpdateIniParameter("Proxy", keyDefault[0]);
			proxyParameter.put(keyDefault[0], value.isEmpty() ? keyDefault[1] : value);
		}
		return proxyParameter;
	}

	/**
	 * Unzip a package into a folder, telling the progress on the progress dialog channels
	 * @param zipPath zip file
	 * @param destDir destination folder
	 * @param progress progress channels, may be null
	 * @return true if every entry was written
	 */
	public static boolean unzipFile(String zipPath, String destDir, PropertyChangeSupport progress) {
		LOGGER.info("Unzip " + zipPath + " into " + destDir);
		if (progress != null) {
			progress.firePropertyChange("Dialog_SetText", null, "Unzip File " + new File(zipPath).getName());
		}
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			int total = zipFile.size();
			int done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path target = Paths.get(destDir, entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
				done++;
				if (progress != null) {
					progress.firePropertyChange("Dialog_SetProgress", null, done * 100 / total);
					progress.firePropertyChange("Dialog_SetProgressText", null, "Unzip: " + entry.getName());
				}
			}
			return true;
		} catch (IOException e) {
			LOGGER.error("Can't unzip " + zipPath + ": " + e.getMessage());
			if (progress != null) {
				progress.firePropertyChange("Dialog_SetErrorText", null, "Problem during Unzip of File");
			}
			return false;
		}
	}

	/**
	 * Copy the installed updater (folder "updater" of the software path) into {@link #UPDATER_PATH}
	 * @return true if it was copied
	 */
	public static boolean copyUpdater() throws IOException {
		Path source = Paths.get(Utility.cubePrgPath(), "updater");
		Path target = Paths.get(UPDATER_PATH);
		if (!Files.isDirectory(source)) {
			LOGGER.error("No installed updater in " + source);
			return false;
		}
		LOGGER.info("Copy updater from " + source + " to " + target);
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = target.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return true;
	}
}
