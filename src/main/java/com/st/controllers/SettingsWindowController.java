package com.st.controllers;

import com.st.updaterManager.FieldCrypt;
import com.st.updaterManager.FileManager;
import com.st.updaterManager.NetworkThread;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Updater settings window, "Connection Parameters": the proxy type (none, system, manual), the
 * manual proxy host, port, user and password, saved to the [Proxy] section of updater.ini, and
 * a check of the connection to the update server with the saved settings.
 */
public class SettingsWindowController implements Initializable {

	private static final Logger LOGGER = LogManager.getLogger(SettingsWindowController.class.getName());

	@FXML
	private RadioButton noProxy;

	@FXML
	private RadioButton systemProxy;

	@FXML
	private RadioButton manualProxy;

	@FXML
	private TextField proxyHost;

	@FXML
	private TextField proxyPort;

	@FXML
	private TextField proxyUser;

	@FXML
	private PasswordField proxyPassword;

	@FXML
	private Label connectionStatus;

	public void initialize(URL location, ResourceBundle resources) {
		HashMap<String, String> proxyParameter = FileManager.getProxyParameter();
		String type = proxyParameter.get("Type");
		noProxy.setSelected(type.equals("0"));
		systemProxy.setSelected(type.equals("1"));
		manualProxy.setSelected(type.equals("2"));
		proxyHost.setText(proxyParameter.get("HttpName"));
		proxyPort.setText(proxyParameter.get("HttpPort"));
		proxyUser.setText(proxyParameter.get("User"));
		try {
			proxyPassword.setText(FieldCrypt.decryptData(proxyParameter.get("Password")));
		} catch (GeneralSecurityException e) {
			LOGGER.error("Can't read the proxy password: " + e.getMessage());
		}
	}

	/**
	 * Save the connection parameters to updater.ini
	 */
	@FXML
	public void saveSettings() {
		String type = manualProxy.isSelected() ? "2" : systemProxy.isSelected() ? "1" : "0";
		FileManager.setUpdateIniParameter("Proxy", "Type", type);
		FileManager.setUpdateIniParameter("Proxy", "HttpName", proxyHost.getText());
		FileManager.setUpdateIniParameter("Proxy", "HttpPort", proxyPort.getText());
		FileManager.setUpdateIniParameter("Proxy", "User", proxyUser.getText());
		try {
			FileManager.setUpdateIniParameter("Proxy", "Password", FieldCrypt.encryptData(proxyPassword.getText()));
		} catch (GeneralSecurityException e) {
			LOGGER.error("Can't store the proxy password: " + e.getMessage());
		}
		LOGGER.info("Proxy settings saved, type " + type);
	}

	/**
	 * Save the connection parameters and check the connection to the update server with them
	 */
	@FXML
	public void checkConnection() {
		saveSettings();
		connectionStatus.setText("Connection Check on going ...");
		new NetworkThread(null, this, "Settings connection check").start();
	}

	/**
	 * Show the result of the connection check
	 */
	public void updateUi(boolean connected) {
		connectionStatus.setText(connected ? "Connected to the update server"
				: "The server connection is not established.");
	}
}
