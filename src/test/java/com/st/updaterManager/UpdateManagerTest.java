/*
 * Drives UpdateManager against a local server set by use(): a check finds a newer updater,
 * copyUpdater downloads and unpacks it into /tmp/updater and records its version, and a second
 * check then finds nothing newer; programmer version checks and the notification are covered too.
 * Progress is observed by putting a PropertyChangeSupport into MainWindowController's static
 * signal and recording every event. /tmp/updater is removed before and after the class, and the
 * signal is set back to null.
 */
package com.st.updaterManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.controllers.MainWindowController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdateManagerTest {

	/**
	 * Where copyUpdater unpacks the updater; removed around the class so no earlier copy is found.
	 */
	private static final Path TMP_UPDATER = Paths.get("/tmp/updater");

	private static UpdateServerStandIn server;

	/**
	 * Copy-on-write list, so events can be added while a test streams over them.
	 */
	private final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<PropertyChangeEvent>();

	@BeforeAll
	static void startServer() throws Exception {
		server = new UpdateServerStandIn().use();
		deleteTmpUpdater();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.close();
		deleteTmpUpdater();
		MainWindowController.progressBarDialogSignal = null;
	}

	private static void deleteTmpUpdater() throws Exception {
		if (Files.exists(TMP_UPDATER)) {
			try (Stream<Path> files = Files.walk(TMP_UPDATER)) {
				// Reverse order puts each path after everything inside it, so files go before
				// their folders.
				for (Path file : (Iterable<Path>) files.sorted(Collections.reverseOrder())::iterator) {
					Files.delete(file);
				}
			}
		}
	}

	private void listenToProgress() {
		MainWindowController.progressBarDialogSignal = new PropertyChangeSupport(this);
		MainWindowController.progressBarDialogSignal.addPropertyChangeListener(events::add);
	}

	/**
	 * The value is compared with equals, so 100 matches a boxed Integer 100 progress value.
	 */
	private boolean received(String name, Object value) {
		return events.stream().anyMatch(e -> e.getPropertyName().equals(name) && value.equals(e.getNewValue()));
	}

	@Test
	void checkForUpdatesDownloadsAndUnpacksTheNewerUpdaterThenIsUpToDate() throws Exception {
		UpdateServerStandIn.freshIni();
		listenToProgress();
		// A fresh ini holds updater version 1.0.0 and the server offers 1.1.0, so an update is
		// reported.
		assertEquals(UpdateManager.UPDATES_AVAILABLE, UpdateManager.checkForUpdate(null));
		assertTrue(UpdateManager.copyUpdater(null));
		assertEquals("1.1.0", Files.readAllLines(TMP_UPDATER.resolve("version")).get(0));
		assertEquals("1.1.0", FileManager.getUpdateIniParameter("Updater", "UpdaterVersion"));
		assertTrue(received("Dialog_SetProgress", 100));
		Set<String> channels = Set.of("Dialog_SetText", "Dialog_SetProgress", "Dialog_SetInde",
				"Dialog_SetProgressText", "Dialog_SetErrorText");
		// Every event uses one of the five dialog channels, and none is sent on Dialog_SetInde.
		assertTrue(events.stream().allMatch(e -> channels.contains(e.getPropertyName())));
		assertTrue(events.stream().noneMatch(e -> e.getPropertyName().equals("Dialog_SetInde")));

		// The ini now holds 1.1.0, so the same server gives UPDATES_DONE, and copyUpdater still
		// succeeds.
		assertEquals(UpdateManager.UPDATES_DONE, UpdateManager.checkForUpdate(null));
		assertTrue(UpdateManager.copyUpdater(null));
	}

	@Test
	void unreachableServerResetsTheProgress() throws Exception {
		UpdateServerStandIn.freshIni();
		listenToProgress();
		// The production URL points at port 1 only inside the try; finally calls use() to point
		// both URLs back at the server even when the assertion fails.
		Utility.PROD_SERVER_URL = "http://127.0.0.1:1/";
		try {
			assertFalse(UpdateManager.copyUpdater(null));
		} finally {
			server.use();
		}
		// After the failed connection the progress is reset to 0 and the error text is shown.
		assertTrue(received("Dialog_SetProgress", 0));
		assertTrue(received("Dialog_SetProgressText", "Connection error !"));
	}

	@Test
	void newerProgrammerVersionServedGivesTheNotification() throws Exception {
		UpdateServerStandIn.freshIni();
		// The served config.json holds 2.1.0, newer than the 2.0.0 SoftVersion default, so a new
		// version is reported.
		assertTrue(UpdateManager.checkPrgNewVersion());

		HeadlessFx.start();
		Stage stage = HeadlessFx.call(() -> {
			Stage main = new Stage();
			main.setScene(new Scene(new Pane(), 400, 300));
			main.show();
			UpdateManager.displayNotification("A new version is available");
			return main;
		});
		// The notification is taken to be whichever shown window is not the main stage.
		Window toast = HeadlessFx.waitForWindow(w -> w != stage && w.isShowing());
		HeadlessFx.call(() -> {
			toast.hide();
			stage.close();
			return null;
		});

		Path config = server.root.resolve("Config/config.json");
		// Lowering the served version to 2.0.0, equal to the ini's, makes the check report no new
		// version; only the server's copy of the file is changed.
		Files.writeString(config, Files.readString(config).replace("2.1.0", "2.0.0"));
		assertFalse(UpdateManager.checkPrgNewVersion());
	}
}
