/*
 * Base AnchorPane for an IEEE 802.15.4 panel that can lock itself against mouse input. It gives
 * default answers: false for every mode query and a fixed no-tester port name. It also holds empty
 * hooks for tester errors, measurements, device lists and listener removal.
 */
package com.st.mtt.bletooljavafxui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

public class Ieee802154Pane extends AnchorPane implements Initializable {

    private boolean isLocked = false;
    protected static final String COLOR_DARK_BLUE = "#002052";
    protected static final String COLOR_LIGHT_BLUE = "#39A9DC";
    protected static final String COLOR_RED = "#D4007A";
    protected static final String COLOR_GREEN = "#BBCC00";

    /**
     * Calling initialize always throws UnsupportedOperationException.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Stores the flag at once, so isIsLocked sees it immediately, while the mouse transparency is
     * applied later on the FX thread; true blocks mouse input to the pane and its children.
     */
    protected void lockUi(boolean transparency) {
        isLocked = transparency;
        Platform.runLater(() -> {
            setMouseTransparent(transparency);
        });
    }

    public boolean isIsLocked() {
        return isLocked;
    }
 
    /**
     * Returns this pane itself.
     */
    public Ieee802154Pane getCurrentRFPanelBox() {
        return this;
    }

    public void testerOpenError() {

    }

    public void stopMeasurement() {
    }

    public String getNameOfTesterComPort() {
        return "No tester ";
    }

    public void populateDeviceList(String[] listOfCOM) {
    }

    public Boolean isFrameMode() {
        return false;
    }

    public Boolean isPER() {
        return false;
    }

    public Boolean isLQI() {
        return false;
    }

    public Boolean isED() {
        return false;
    }

    public Boolean isCCA() {
        return false;
    }

    public void removeListeners() {
    }

}
