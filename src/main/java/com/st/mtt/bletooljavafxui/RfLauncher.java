package com.st.mtt.bletooljavafxui;

import javafx.application.Application;

/**
 * Main class of the RF tool. A class extending Application cannot be the main class while JavaFX
 * is on the class path, so this one launches RfStage, and ends the program when it exits.
 */
public class RfLauncher {

    public static void main(String[] args) {
        Application.launch(RfStage.class, args);
        // The serial ports left open keep their event threads running.
        System.exit(0);
    }
}
