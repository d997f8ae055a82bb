package com.st.controllers;

import java.beans.PropertyChangeSupport;

import javafx.fxml.FXML;
import javafx.scene.control.MenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller of the programmer GUI's main window. Only the members the updater uses.
 */
public class MainWindowController {

	private static final Logger LOGGER = LogManager.getLogger(MainWindowController.class.getName());

	/** Progress of the updater download, listened to by the progress dialog */
	public static PropertyChangeSupport progressBarDialogSignal;

	/** "Check for updates" menu item, enabled once the update server is reached */
	@FXML
	public MenuItem updatesItem;

	/**
	 * Show whether the update server is reached
	 */
	public void setConnectionStatus(boolean connected) {
		LOGGER.info("Update server connection: " + connected);
	}
}
