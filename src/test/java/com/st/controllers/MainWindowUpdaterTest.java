/*
 * Runs the updater flow of the main window against a local update server: the start-up connection
 * check, the new-version popup, two rounds of "Check for updates" and then the settings window.
 * freshIni resets the ini, and /tmp/updater is removed before and after the test, so each run
 * starts without a downloaded updater.
 */
package com.st.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.updaterManager.HeadlessFx;
import com.st.updaterManager.UpdateServerStandIn;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainWindowUpdaterTest {

	@Test
	void startUpCheckNotifiesAndCheckForUpdatesUpdatesThenIsUpToDate() throws Exception {
		Fx.start();
		UpdateServerStandIn.freshIni();
		new ProcessBuilder("rm", "-rf", "/tmp/updater").start().waitFor();
		try (UpdateServerStandIn server = new UpdateServerStandIn().use()) {
			Parent main = Fx.openMainWindow();
			Label status = (Label) main.lookup("#connectionStatus");
			Fx.waitFor(() -> "Update server connected".equals(status.getText()));
			// Waits for any popup window, which is where the start-up check shows its
			// notification.
			HeadlessFx.waitForWindow(w -> w instanceof PopupWindow); // the new-version notification

			// The first round finds a newer updater and updates it; the second round then finds it
			// current, so the expected texts only hold in this order.
			for (String expected : new String[] { "The updater was updated.", "The updater is up to date." }) {
				Fx.menu(main, "Check for updates");
				Stage window = Fx.window("Check for updates");
				VBox dialog = Fx.call(() -> (VBox) window.getScene().getRoot());
				Label text = (Label) dialog.getChildren().get(0);
				// The check runs in the background, so this polls until the label shows a result
				// that starts with "The updater".
				Fx.waitFor(() -> text.getText().startsWith("The updater"));
				assertEquals(expected, Fx.call(text::getText));
				// Fires the dialog's fifth child, a Button, before the next round opens the window
				// again.
				Fx.run(() -> ((Button) dialog.getChildren().get(4)).fire());
			}

			Fx.menu(main, "Updater Settings...");
			Stage settings = Fx.window("Updater Settings");
			assertEquals("Connection Parameters", Fx.call(() -> ((TitledPane) settings.getScene().getRoot()).getText()));
		} finally {
			// The finally block hides all windows and removes the folder even when an assertion
			// fails.
			Fx.closeAll();
			new ProcessBuilder("rm", "-rf", "/tmp/updater").start().waitFor();
		}
	}
}
