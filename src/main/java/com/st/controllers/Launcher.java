package com.st.controllers;

import javafx.application.Application;

/**
 * Entry point of the programmer GUI from the class path.
 */
public class Launcher {

	public static void main(String[] args) {
		Application.launch(MainApp.class, args);
	}
}
