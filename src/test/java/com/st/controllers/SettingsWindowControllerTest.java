/*
 * Loads the settings window from its FXML on the headless JavaFX thread, switches the proxy from
 * system to manual and presses the check button. It then checks the status text and what was saved
 * in the ini: type, port, the encrypted password and the http.proxyHost system property. Next it
 * closes the server, selects no proxy and expects a failed check with type "0". The type codes are
 * those ProxyManager lists: "0" no proxy, "1" system proxy, "2" manual proxy.
 */
package com.st.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.updaterManager.FieldCrypt;
import com.st.updaterManager.FileManager;
import com.st.updaterManager.HeadlessFx;
import com.st.updaterManager.UpdateServerStandIn;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class SettingsWindowControllerTest {

	@Test
	void savesProxySettingsAndShowsTheResultOfItsCheck() throws Exception {
		UpdateServerStandIn.freshIni();
		HeadlessFx.start();
		try (UpdateServerStandIn server = new UpdateServerStandIn().use()) {
			// The namespace maps each fx:id to its control; it is returned so later steps reach
			// the same controls.
			Map<String, Object> window = HeadlessFx.call(() -> {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/SettingsWindow.fxml"));
				loader.load();
				Map<String, Object> controls = loader.getNamespace();
				// A fresh ini starts on the system proxy, type "1".
				assertEquals("1", FileManager.getProxyParameter().get("Type"));
				((RadioButton) controls.get("manualProxy")).setSelected(true);
				((TextField) controls.get("proxyHost")).setText("127.0.0.2");
				((TextField) controls.get("proxyPort")).setText("3128");
				((TextField) controls.get("proxyUser")).setText("me");
				((TextField) controls.get("proxyPassword")).setText("secret");
				((Button) controls.get("checkButton")).fire();
				return controls;
			});
			Label status = (Label) window.get("connectionStatus");
			// One 20-second deadline covers both waits below, each of which polls every 50 ms.
			long end = System.currentTimeMillis() + 20000;
			while (!HeadlessFx.call(status::getText).startsWith("Connected") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("Connected to the update server", HeadlessFx.call(status::getText));
			assertEquals("2", FileManager.getUpdateIniParameter("Proxy", "Type"));
			assertEquals("3128", FileManager.getUpdateIniParameter("Proxy", "HttpPort"));
			// The password is stored encrypted, and decrypting it gives back the typed value.
			assertEquals("secret", FieldCrypt.decryptData(FileManager.getUpdateIniParameter("Proxy", "Password")));
			// the check used the saved manual proxy (127.0.0.1 itself is not proxied)
			assertEquals("127.0.0.2", System.getProperty("http.proxyHost"));

			// The server is closed before the second check, so that check cannot connect.
			server.close();
			HeadlessFx.call(() -> {
				((RadioButton) window.get("noProxy")).setSelected(true);
				((Button) window.get("checkButton")).fire();
				return null;
			});
			while (!HeadlessFx.call(status::getText).startsWith("The server") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("The server connection is not established.", HeadlessFx.call(status::getText));
			assertEquals("0", FileManager.getUpdateIniParameter("Proxy", "Type"));
		}
	}
}
