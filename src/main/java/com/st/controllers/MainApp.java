/*
 * Starts the JavaFX application: loads the main window layout from the class path, which also
 * creates its controller, then shows it with a title and an icon.
 */
package com.st.controllers;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The programmer GUI application: opens the main window.
 */
public class MainApp extends Application {
	private static final Logger LOGGER = LogManager.getLogger(MainApp.class.getName());

	/**
	 * JavaFX calls start on its application thread after launch; an exception thrown here stops
	 * the start.
	 */
	@Override
	public void start(Stage stage) throws Exception {
		LOGGER.info("Programmer GUI start");
		stage.setScene(new Scene(FXMLLoader.load(getClass().getResource("/fxml/MainWindow.fxml"))));
		stage.setTitle("Programmer");
		stage.getIcons().add(new Image(getClass().getResource("/images/Icon32.png").toString()));
		stage.show();
	}
}
