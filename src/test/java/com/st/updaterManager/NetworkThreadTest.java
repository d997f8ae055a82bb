/*
 * Runs NetworkThread's connection check against a local update server and against an address where
 * nothing answers, and checks the status it reports to the main window and whether the updates
 * menu item gets enabled. The main window subclass puts each status into a queue, so the test
 * thread waits for the background thread's result with a timeout instead of sleeping. Each test
 * starts from a fresh updater.ini and a disabled item.
 */
package com.st.updaterManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.controllers.MainWindowController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NetworkThreadTest {

	/** Main window that records the connection status it is given */
	static class RecordingMainWindow extends MainWindowController {
		/**
		 * Unbounded queue filled by the network thread and drained with a timed poll by the test
		 * thread.
		 */
		final BlockingQueue<Boolean> status = new LinkedBlockingQueue<Boolean>();

		@Override
		public void setConnectionStatus(boolean connected) {
			status.add(connected);
		}
	}

	private final RecordingMainWindow main = new RecordingMainWindow();

	@BeforeAll
	static void startFx() {
		HeadlessFx.start();
	}

	@BeforeEach
	void freshMainWindow() throws Exception {
		UpdateServerStandIn.freshIni();
		// A new disabled item for each test, so an enabled item can only come from the check under
		// test.
		main.updatesItem = new MenuItem("Check for updates");
		main.updatesItem.setDisable(true);
	}

	@Test
	void startUpCheckReachesTheServerAndEnablesUpdates() throws Exception {
		try (UpdateServerStandIn server = new UpdateServerStandIn().use()) {
			new NetworkThread(main, null, "Connection check").start();
			assertEquals(Boolean.TRUE, main.status.poll(20, TimeUnit.SECONDS));
			// Read through the FX thread so the read comes after any change already queued there.
			assertFalse(HeadlessFx.call(() -> main.updatesItem.isDisable()));
		}
	}

	@Test
	void stoppedServerShowsTheConnectionErrorUnlessTurnedOff() throws Exception {
		// Nothing answers on port 1 of the loopback address, so the check fails and shows the
		// Connection Error dialog.
		Utility.PROD_SERVER_URL = "http://127.0.0.1:1/";
		new NetworkThread(main, null, "Connection check").start();
		Window dialog = HeadlessFx.waitForWindow(w -> w instanceof Stage && "Connection Error".equals(((Stage) w).getTitle()));
		// The dialog's first button is fired on the FX thread to dismiss it before the false
		// status is awaited.
		HeadlessFx.call(() -> {
			DialogPane pane = (DialogPane) dialog.getScene().getRoot();
			((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
			return null;
		});
		assertEquals(Boolean.FALSE, main.status.poll(20, TimeUnit.SECONDS));
		assertTrue(main.updatesItem.isDisable());

		// With ShowAgain at 0 the second failed check still reports false, and no dialog has to be
		// dismissed for it.
		FileManager.setUpdateIniParameter("Windows", "ShowAgain", "0");
		new NetworkThread(main, null, "Connection check").start();
		assertEquals(Boolean.FALSE, main.status.poll(20, TimeUnit.SECONDS));
	}
}
