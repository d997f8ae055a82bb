package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pane of the BLE mode. It holds no RF test panel, tester or script yet, so the members the main
 * window calls find nothing to act on.
 */
public class BlePaneJavaFX extends AnchorPane {

    private static final Logger LOGGER = LogManager.getLogger(BlePaneJavaFX.class.getName());

    private final List<String> rfPanelList = new ArrayList<>();

    public BlePaneJavaFX(FXMLController mainController, ModelFx model, Controller controller, BorderPane mainPane) {
        Label label = new Label("BLE");
        AnchorPane.setTopAnchor(label, 20.0);
        AnchorPane.setLeftAnchor(label, 20.0);
        getChildren().add(label);
    }

    /**
     * The RF test panels shown.
     */
    public List<String> getRFPanelList() {
        return rfPanelList;
    }

    public void updatePanelList(String step) {
        LOGGER.debug("No RF test panel for step " + step);
    }

    public void setNextRfTestStep(String step) {
        LOGGER.debug("No RF test panel for step " + step);
    }

    /**
     * The RF test panel in use: this pane while there is none.
     */
    public BlePaneJavaFX getCurrentRFPanelBox() {
        return this;
    }

    public void testerOpenError() {
    }

    public void stopPER() {
    }

    public void setTesterInformation(boolean connected) {
    }

    public void testerOpenClose(String comPort) {
    }

    public String getScriptFileNameText() {
        return "";
    }

    public void interruptionScript() {
    }

    public void removeListeners() {
    }
}
