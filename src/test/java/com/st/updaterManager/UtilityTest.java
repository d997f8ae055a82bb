/*
 * Checks Utility's version numbers, the updater.ini defaults written at start together with the
 * Server/Prod flag that picks between the test and production URLs, and the confirm dialog on the
 * headless FX platform.
 */
package com.st.updaterManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class UtilityTest {

	@Test
	void updaterVersionsCompareByComponent() {
		// Versions compare part by part: 1.10.0 is above 1.9.9, a missing third part counts as 0,
		// so 1.2 equals 1.2.0, and an empty string gives 0.
		assertTrue(Utility.convertVersionToInt("2.0.0") > Utility.convertVersionToInt("1.1.0"));
		assertTrue(Utility.convertVersionToInt("1.0.9") < Utility.convertVersionToInt("2.0.0"));
		assertTrue(Utility.convertVersionToInt("1.10.0") > Utility.convertVersionToInt("1.9.9"));
		assertEquals(Utility.convertVersionToInt("1.2"), Utility.convertVersionToInt("1.2.0"));
		assertEquals(0, Utility.convertVersionToInt(""));
	}

	@Test
	void startWritesIniDefaultsAndTheProdFlagChoosesTheServer() throws Exception {
		UpdateServerStandIn.freshIni();
		// Both URLs get distinct values so getUrlServer's choice can be told apart.
		Utility.SERVER_URL = "http://127.0.0.1:1/test/";
		Utility.PROD_SERVER_URL = "http://127.0.0.1:1/prod/";
		HashMap<String, String> proxy = FileManager.getProxyParameter();
		assertEquals("1", proxy.get("Type"));
		assertEquals("", proxy.get("HttpName"));
		assertEquals("80", proxy.get("HttpPort"));
		assertEquals("", proxy.get("Password"));
		assertEquals("1", FileManager.getUpdateIniParameter("Windows", "ShowAgain"));
		assertEquals("1.0.0", FileManager.getUpdateIniParameter("Updater", "UpdaterVersion"));
		assertEquals("2.0.0", FileManager.getUpdateIniParameter("Programmer", "SoftVersion"));
		// A key that is not there reads as an empty string.
		assertEquals("", FileManager.getUpdateIniParameter("Server", "NoSuchKey"));
		// The default Prod flag selects the production URL; both 0 and an empty value select
		// SERVER_URL.
		assertEquals(Utility.PROD_SERVER_URL, Utility.getUrlServer());
		FileManager.setUpdateIniParameter("Server", "Prod", "0");
		assertEquals(Utility.SERVER_URL, Utility.getUrlServer());
		FileManager.setUpdateIniParameter("Server", "Prod", "");
		assertEquals(Utility.SERVER_URL, Utility.getUrlServer());
	}

	@Test
	void confirmDialogShowsItsTextAndGivesTheUsersAnswer() throws Exception {
		HeadlessFx.start();
		assertTrue(answerConfirmDialog(ButtonType.OK));
		assertFalse(answerConfirmDialog(ButtonType.CANCEL));
	}

	/** Show the confirm dialog, check its text and press one of its buttons */
	private static boolean answerConfirmDialog(ButtonType button) throws Exception {
		CompletableFuture<Boolean> answer = new CompletableFuture<Boolean>();
		// showConfirmDialog returns only once a button is pressed, so it runs in its own FX task
		// while this thread finds the window by its title and fires a button.
		Platform.runLater(() -> answer.complete(
				Utility.showConfirmDialog("Replace", "Replace the updater?", Alert.AlertType.CONFIRMATION)));
		Window dialog = HeadlessFx.waitForWindow(w -> w instanceof Stage && "Replace".equals(((Stage) w).getTitle()));
		String content = HeadlessFx.call(() -> {
			DialogPane pane = (DialogPane) dialog.getScene().getRoot();
			((Button) pane.lookupButton(button)).fire();
			return pane.getContentText();
		});
		assertEquals("Replace the updater?", content);
		// OK gives true and Cancel gives false.
		return answer.get(20, TimeUnit.SECONDS);
	}
}
