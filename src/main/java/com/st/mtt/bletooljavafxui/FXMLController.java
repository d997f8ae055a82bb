/*
 * Drives the main window of the JavaFX front end: it switches between radio-mode panes, connects
 * and disconnects the device under test over a chosen COM port, and turns model events into
 * control states and popups. Button and menu handlers call the Controller, and listeners on static
 * ModelFx properties (transition, error, command-done and port list) turn later changes of those
 * properties into control updates. init must run after FXML injection and before any handler,
 * since it stores the model and controller and registers the listeners once, ahead of the first
 * changeMode. While a request is pending, lockUi makes the whole border pane ignore the mouse, and
 * the listeners release it again. The active mode pane is kept in currentPane and cast back by
 * toolMode wherever mode-specific work is needed.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.ToolMode;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;
import com.sun.javafx.PlatformUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Window initialization and setup and Mode management through mode menu Mode
 * manage common pane for all the modes also.
 *
 */
public class FXMLController implements Initializable {

    // Utils
    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
    /**
     * Prefix removed from the first field of the model's versions string to form the
     * device-information popup subtitle; replaceAll treats it as a regular expression, which
     * matches it literally while it holds no special characters.
     */
    private static final String DEVICE_ID_TEXT = "Device identification: ";

    // FXML Fields
    @FXML
    private BorderPane mainBorderPane;
    /**
     * Lists the detected ports; deviceListListener refills it only while no device under test is
     * open. Its selection enables or disables openBtn.
     */
    @FXML
    private ComboBox<String> comPortsCombo;
    /**
     * One toggle serves both connect and disconnect: manageControls switches its text between
     * CONNECT and DISCONNECT, and handleOpenCloseBtn picks the action from the model's open state,
     * not from the toggle's selected state.
     */
    @FXML
    private ToggleButton openBtn;
    @FXML
    private Button resetBtn;
    /**
     * Holds the revision text built on OPEN_DUT; CLOSE_DUT and INIT hide it again.
     */
    @FXML
    private TextArea boardRev;
    @FXML
    private MenuItem otaMenuItem;
    @FXML
    private MenuItem deviceInformationMenuItem;
    @FXML
    private ImageView modeLogo;
    /**
     * Disabled while either the device port or the tester port is open, so the mode can only
     * change with both ports closed.
     */
    @FXML
    private Menu changeModeMenu;

    // Attributes
    private Controller controller;
    /**
     * Set together with controller, once, in init; the static ModelFx properties are used
     * directly, while this instance supplies per-connection state such as the versions and the
     * selected port.
     */
    private ModelFx model;
    /**
     * Null until the first changeMode. A Sniffer selection is never stored here, so it keeps
     * naming the mode whose pane sits in currentPane.
     */
    private ToolMode toolMode = null;
    // OTA controller
    private OtaFXMLController otaController;
    // To list of plugged devices
    protected String[] deviceList = null;
    // current Node
    private Node currentPane;

    /**
     * Sniffer property listener
     */
    ChangeListener<String> SnifferProptyListener = new ChangeListener<String>() {
        // Ignores the value "-FF"; the first other value goes to setWiresharkVersion and the
        // listener unregisters itself, so each time changeMode adds it at most one setup popup
        // follows.
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (!newValue.equals("-FF")) {
                setWiresharkVersion(newValue);
                ModelFx.SnifferPropty.removeListener(this);
            }
        }
    };

    /**
     * Unique device list
     */
    ChangeListener<String> deviceListListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Splits the ';'-joined port list; an empty string still yields a one-element array
            // holding "", which is why the fill below is skipped for it.
            deviceList = newValue.split(";");
            // Combo changes are posted to the JavaFX application thread; while a device is open
            // the list is left unchanged.
            Platform.runLater(() -> {
                if (!model.isDutOpenned()) {
                    comPortsCombo.hide();
                    comPortsCombo.getItems().clear();

                    // to add updated list
                    if (!"".equals(newValue)) {
                        comPortsCombo.getItems().addAll(deviceList);
                    }
                    // Dropping to zero and back to the item count makes the row-count property
                    // really change, so the drop-down is resized even when the number of ports is
                    // the same as before.
                    comPortsCombo.setVisibleRowCount(0);
                    comPortsCombo.setVisibleRowCount(comPortsCombo.getItems().size());
                    // Re-opens the list only if the combo still has focus, so a late refresh does
                    // not pop it open after the user moved elsewhere.
                    if (comPortsCombo.isFocused()) {
                        comPortsCombo.show();
                    }
                }
            });
            // Unregisters after the first update; handleComPortsCombo and resetComPortList add it
            // again before each new request.
            ModelFx.comPortsPropty.removeListener(this);
        }
    };

    /**
     * Initialize JavaFX window
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // One popup is reused for every hover: entering the logo replaces its content with a fresh
        // label and shows it at the pointer's screen position, and leaving the logo hides it.
        Popup popInfo = new Popup();
        modeLogo.setOnMouseEntered(mouseEvent -> {
            Label fullInfo = new Label("To change mode, use Settings menu");
            fullInfo.getStylesheets().add("styles/Popup.css");
            popInfo.getContent().clear();
            popInfo.getContent().add(fullInfo);
            popInfo.show(modeLogo.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
        });
        modeLogo.setOnMouseExited(mouseEvent -> {
            popInfo.hide();
        });
    }

    /**
     * init model, controller, listeners and set All ui element
     * @param mdl the model
     * @param ctrl the controller
     * @param mode the tool mode
     */
    protected void init(ModelFx mdl, Controller ctrl, final ToolMode mode) {
        // Listeners must be in place before changeMode, because changing mode clears the combo
        // value and that relies on the selection listener to disable the connect button. They
        // are registered once, also when the start page brings a mode after Sniffer.
        if (controller == null) {
            controller = ctrl;
            model = mdl;
            initializeListeners();
        }
        changeMode(mode);
    }

    /**
     * Handle combo valueProperty changed
     *
     * @param event the mouse event
     *
     */
    @FXML
    private void handleComPortsCombo(MouseEvent event) {
        // Locks the window while the port list is requested. The property is set to "-" before the
        // listener is added, so that write does not reach it, and a later port-list write that
        // differs from "-" fires it once.
        lockUi(true);
        controller.getComPorts();
        ModelFx.comPortsPropty.set("-");
        ModelFx.comPortsPropty.addListener(deviceListListener);
    }

    /**
     * Handle Connect/Disconnect device
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleOpenCloseBtn(ActionEvent event) {
        // The window stays locked until a transition, error or command-done event unlocks it; only
        // the branch that sends nothing, an empty combo value, unlocks it here.
        lockUi(true);
        if (model.isDutOpenned()) {
            closeDutComPort();
        } else {
            if (!comPortsCombo.getValue().isEmpty()) {

                // Cleared before opening; closeDutComPort sets it back to true when the port is
                // closed.
                ModelFx.resetCmdSelectAllCBPropty.setValue(false);
                String mode;
                // Maps the tool mode to the RF-mode parameter of the open command: IEEE_802_15_4
                // and OPEN_THREAD have their own values, and every other mode, LORA included,
                // opens the port in BLE mode.
                switch (toolMode) {
                    case IEEE_802_15_4:
                        mode = ModelAbstract.CMD_PARAM_RF_MODE_802154;
                        break;
                    case OPEN_THREAD:
                        mode = ModelAbstract.CMD_PARAM_RF_MODE_THREAD;
                        break;
                    default:
                        mode = ModelAbstract.CMD_PARAM_RF_MODE_BLE;
                }
                // Stored in the model first, because closeDutComPort later closes whatever port
                // the model holds.
                model.setComPortSelected(comPortsCombo.getValue());
                controller.openComPort(comPortsCombo.getValue(), mode, ModelAbstract.CMD_PARAM_DEVICE_ROLE_DUT);
            } else {
                lockUi(false);
            }
        }
    }

    /**
     * Handle Hardware reset
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleResetBtn(ActionEvent event) {
        lockUi(true);
        controller.resetHwAction();
    }

    /**
     * Handle About menu item
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleAboutMenuItem(ActionEvent event) {
        // Reads the about bundle; a missing key throws MissingResourceException. With an internal
        // version of "" or "0" the line is "Version " plus the version, otherwise "-S" and the
        // internal number follow, so version V with internal 3 gives "Version V-S3".
        ResourceBundle rb = ResourceBundle.getBundle("about");
        String version = rb.getString("tool.version");
        String internal = rb.getString("tool.internal.version");
        String name = rb.getString("tool.name");
        String manufacturer = rb.getString("tool.manufacturer");
        if (internal.isEmpty() || "0".equals(internal)) {
            openPopup("About", name, "Version " + version + '\n' + "Copyright © " + manufacturer);
        } else {
            openPopup("About", name, "Version " + version
                    + '-' + "S" + internal + '\n' + "Copyright © " + manufacturer);
        }
    }

    /**
     * Handle OTA menu item
     *
     * @param event the action event
     */
    @FXML
    private void handleOtaMenuItem(ActionEvent event) {
        Scene otaScene;
        // A fresh OTA scene and controller are loaded on every click; a size of -1 lets JavaFX
        // size the scene from the root's preferred size. If loading fails the error is logged and
        // no window opens.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Ota.fxml"));
        try {
            otaScene = new Scene(loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Ota FXML controller fails with error: " + ex);
            return;
        }

        otaController = loader.getController();
        // The OTA controller gets the same controller and model, so it works on the connection
        // open in this window.
        otaController.configure(controller, model);

        Stage otaStage = new Stage();
        // Application-modal and owned by the main window, so the main window takes no input until
        // the OTA window closes.
        otaStage.initModality(Modality.APPLICATION_MODAL);
        otaStage.setResizable(false);
        otaStage.initOwner(mainBorderPane.getScene().getWindow());
        otaStage.getIcons().add(RfUtils.getSTIcon());
        otaStage.setScene(otaScene);
        otaStage.show();
        // Closing the window through its frame lets the OTA controller run quit.
        otaStage.setOnCloseRequest(new EventHandler() {
            @Override
            public void handle(Event event) {
                otaController.quit();
            }
        });
    }

    /**
     * These five handlers each open one fixed web page in the system browser through openWebpage;
     * nothing happens where browsing is not supported.
     */
    @FXML
    private void handleCommunity(MouseEvent event) {
        openWebpage("https://community.st.com/community/stm32-community");
    }

    @FXML
    private void handleFB(MouseEvent event) {
        openWebpage("https://www.facebook.com/STMicroelectronics.NV");
    }

    @FXML
    private void handleYT(MouseEvent event) {
        openWebpage("https://www.youtube.com/c/STMicroelectronics");
    }

    @FXML
    private void handleTW(MouseEvent event) {
        openWebpage("https://twitter.com/st_world");
    }

    @FXML
    private void handleST(MouseEvent event) {
        openWebpage("https://www.st.com");
    }

    /**
     * Handle Device information menu item
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleDeviceInformationMenuItem(ActionEvent event) {
        // The versions string is ';'-separated: the subtitle is its first field with the
        // DEVICE_ID_TEXT prefix removed, and the body shows every field on its own line.
        openPopup("Device information",
                model.getVersions().split(";")[0].replaceAll(DEVICE_ID_TEXT, ""),
                model.getVersions().replaceAll(";", "\n"));
    }

    // <editor-fold defaultstate="collapsed" desc="Mode management">
    /**
     * Handle mode Ble selection
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleSelectBLE(ActionEvent event) {
        // Each mode entry calls changeMode, which does nothing when the chosen mode is already
        // active.
        changeMode(ToolMode.BLE);
    }

    /**
     * Handle mode 802.15.4 selection
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleSelect802154(ActionEvent event) {
        changeMode(ToolMode.IEEE_802_15_4);
    }

    /**
     * Handle mode Thread selection
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleSelectThread(ActionEvent event) {
        changeMode(ToolMode.OPEN_THREAD);
    }

    /**
     * Handle mode Lora selection
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleSelectLora(ActionEvent event) {
        changeMode(ToolMode.LORA);
    }

    /**
     * Handle mode Sniffer selection
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleSelectSniffer(ActionEvent event) {
        // Sniffer is not stored as the tool mode: changeMode starts the sniffer and leaves pane
        // and toolMode as they are, so choosing it again starts the sniffer again.
        changeMode(ToolMode.SNIFFER);
    }

    /**
     * Handle mode reset selected
     *
     * @param event the action event
     *
     */
    @FXML
    private void handleResetChoice(ActionEvent event) {
        // Only clears the mode setting through RfStage; the mode now shown is not changed.
        RfStage.setModeSetting(null);
    }// </editor-fold>

    /**
     * This method set the cursor to the default style
     * the style is defined in the .css file
     *
     * @param event the mouse event
     *
     */
    @FXML
    public void showDefaultCursor(MouseEvent event) {
        // Sets the cursor on the whole scene, so it stays until showHandCursor sets another one.
        mainBorderPane.getScene().setCursor(Cursor.DEFAULT);
    }

    /**
     * This method set the cursor to the hand style
     * the style is defined in the .css file
     *
     * @param event the mouse event
     *
     */
    @FXML
    public void showHandCursor(MouseEvent event) {
        // Also scene-wide; it stays until showDefaultCursor runs.
        mainBorderPane.getScene().setCursor(Cursor.HAND);
    }

    /**
     * Initialize and register listeners
     *
     */
    private void initializeListeners() {
        // Enables connect only while a port is selected; clearing the value, as changeMode does,
        // makes the selected item null and disables the button. The selected port is also passed
        // to the model as its highlight value.
        comPortsCombo.getSelectionModel().selectedItemProperty()
                .addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    Platform.runLater(() -> {
                        if (newValue != null) {
                            openBtn.setDisable(false);
                            model.setComPortHighLightValue(comPortsCombo.getValue());
                        } else {
                            openBtn.setDisable(true);
                        }
                    });
                });

        // Each transition written to the shared property is parsed with enumTransitions.valueOf,
        // which throws IllegalArgumentException for any string that is not a constant name, then
        // handled in manageControls.
        ModelFx.transitionPropty.addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            manageControls(enumTransitions.valueOf(newValue));
        });

        // Any error first unlocks the window so popups and controls stay usable; the Number is
        // cast to Integer, so the property must carry Integer values.
        ModelFx.errorValuePropty.addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            lockUi(false);
            manageError(ModelAbstract.enumErrId.getErr((Integer) newValue));
            // Resetting to NONE after each error lets the same error code fire again later. It is
            // posted, so that the listeners added after this one (the test panes) see the error
            // too. The reset itself comes back here as MDL_ERROR_NONE and is only logged.
            Platform.runLater(() -> model.setError(ModelAbstract.enumErrId.MDL_ERROR_NONE, "", ""));
        });

        // Any change of the command-done property, whatever its value, ends the lock set by the
        // handlers.
        ModelFx.cmdDonePropty.addListener(
                (observable, oldValue, newValue) -> {
                    lockUi(false);
                });
    }

    /**
     * Open Popup from Popup FXML
     *
     * @param title the title of the window
     * @param subtitle the sub title of the window
     * @param text optional text of the popup
     *
     */
    public void openPopup(String title, String subtitle, String text) {
        // Posted to the JavaFX application thread, so it can be called from any thread and returns
        // before the popup exists. A failed FXML load is logged and no popup appears.
        Platform.runLater(() -> {
            Scene popupScene;
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
            try {
                popupScene = new Scene(loader.load(), -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
                return;
            }

            PopupFXMLController popupController = loader.getController();

            Stage popupStage = new Stage();
            popupStage.initModality(Modality.APPLICATION_MODAL);
            // Owned by the main window, as the other popups are: once an ownerless modal window
            // had closed, the port list's popup took no more mouse clicks.
            popupStage.initOwner(mainBorderPane.getScene().getWindow());
            popupStage.setResizable(false);
            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());
            // Closing through the frame a popup whose title contains "ERROR" ends both the JavaFX
            // runtime and the JVM; other popups just close.
            popupStage.setOnCloseRequest(new EventHandler() {
                @Override
                public void handle(Event event) {
                    if (title.contains("ERROR")) {
                        Platform.exit();
                        System.exit(0);
                    }
                }
            });
            // The error look in the popup controller is chosen whenever the title contains
            // "ERROR".
            popupController.setTitle(subtitle, title.contains("ERROR"));
            popupController.setText(text);

            popupStage.setScene(popupScene);
            // Script pause and script error popups block until closed and then set the
            // continue-script status to true; the two interruption warnings block and then run
            // textInterruption with the subtitle; every other popup is shown without waiting.
            if ((title == "SCRIPT" && subtitle == "Pause")
                    || (title == "SCRIPT" && subtitle == "ERROR")) {
                popupStage.showAndWait();
                ModelFx.continueScriptBtnStatusProperty.setValue(true);
            } else if ((title == "WARNING")
                    && (subtitle == "TESTER INTERRUPTION" || subtitle == "DUT INTERRUPTION")) {
                popupStage.showAndWait();
                textInterruption(subtitle);
            } else {
                popupStage.show();
            }
        });
    }

    /**
     * Open Popup from Popup FXML
     *
     * @param title the title of the window
     * @param subtitle the sub title of the window
     * @param text text of the popup
     * @param urls datas
     * @param device connected
     *
     */
    public void openSnifferPopup(String title, String subtitle, String text, ArrayList<String[]> urls, String device) {
        // Same load-and-show steps as openPopup, but always blocking, with a link list and the
        // connected device passed to the popup controller; there is no close handler, so closing
        // never exits the tool.
        Platform.runLater(() -> {
            Scene popupScene;
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
            try {
                popupScene = new Scene(loader.load(), -1, -1);
            } catch (IOException ex) {
                LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
                return;
            }

            PopupFXMLController popupController = loader.getController();

            Stage popupStage = new Stage();
            popupStage.initModality(Modality.APPLICATION_MODAL);
            popupStage.setResizable(false);
            // When currentPane is null, as before any mode pane has been built or in a mode
            // without a pane, the start page's window owns the popup; otherwise the current pane's
            // window does.
            if (currentPane == null) {
                popupStage.initOwner(StartPageController.StartupPane.getScene().getWindow());
            }else{
                popupStage.initOwner(currentPane.getScene().getWindow());
            }
            popupStage.setTitle(title);
            popupStage.getIcons().add(RfUtils.getSTIcon());
            // The warning look is chosen by the subtitle here, not by the title;
            // setWiresharkVersion uses a subtitle containing "Warning" only when a requirement is
            // missing.
            popupController.setTitle(subtitle, subtitle.contains("Warning"));
            popupController.setText(text);
            popupController.setUrls(urls);
            popupController.setConnectedDevice(device);

            popupStage.setScene(popupScene);
            popupStage.showAndWait();
        });
    }

    /**
     * Open Popup from Popup FXML, wait for close to continue
     *
     * @param title the title of the window
     * @param subtitle the sub title of the window
     * @param text optional text of the popup
     *
     */
    public void openPopupWait(String title, String subtitle, String text) {
        // Runs on the calling thread; since Stage.showAndWait must run on the JavaFX application
        // thread, callers must already be on it, and they stay blocked until the popup closes.
        // Unlike openPopup, the stage is left resizable.
        Scene popupScene;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Popup.fxml"));
        try {
            popupScene = new Scene(loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Popup FXML controller fails with error: " + ex);
            return;
        }

        PopupFXMLController popupController = loader.getController();

        Stage popupStage = new Stage();
        popupStage.initModality(Modality.APPLICATION_MODAL);
        popupStage.initOwner(mainBorderPane.getScene().getWindow());
        popupStage.setTitle(title);
        popupStage.getIcons().add(RfUtils.getSTIcon());
        popupStage.setOnCloseRequest(new EventHandler() {
            @Override
            public void handle(Event event) {
                if (title.contains("ERROR")) {
                    Platform.exit();
                    System.exit(0);
                }
            }
        });

        popupStage.setScene(popupScene);
        popupController.setTitle(subtitle, title.contains("ERROR"));
        popupController.setText(text);

        popupStage.showAndWait();
    }

    /**
     * Ui management
     *
     * @param transition the current transition
     *
     */
    private void manageControls(enumTransitions transition) {
        // Posted to the JavaFX application thread so the controls are changed there; each case
        // sets the common controls for one transition.
        Platform.runLater(() -> {
            LOGGER.info("manageControls execute transition : " + transition.name());
            switch (transition) {
                case OPEN_DUT: {
                    LOGGER.debug("Entering OPEN DUT transition");
                    StringBuilder revision = new StringBuilder();
                    lockUi(false);
                    openBtn.setText("DISCONNECT");
                    comPortsCombo.setDisable(true);
                    // The versions string is ';'-separated. In BLE mode it needs at least 7 fields
                    // and only three are shown, picked by the ordinals of
                    // RfUtils.revisionStringInfo; with fewer, the text stays empty and an error is
                    // logged. Other modes show every field, each followed by a newline.
                    String[] version = model.getVersions().split(";");
                    if (toolMode.equals(ToolMode.BLE)) {
                        if (version.length < 7) {
                            LOGGER.error("incomplete version info");
                        } else {
                            revision.append(version[RfUtils.revisionStringInfo.DEVICE_NAME.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.VERSION_CM4_FW_INFO.ordinal()]);
                            revision.append("\n");
                            revision.append(version[RfUtils.revisionStringInfo.CM0_WIRELESS_VERSION.ordinal()]);
                        }
                    } else {
                        for (int i = 0; i < version.length; i++) {
                            revision.append(version[i]);
                            revision.append("\n");
                        }
                    }
                    boardRev.setText(revision.toString());
                    boardRev.setVisible(true);
                    resetBtn.setDisable(false);
                    // Firmware update is offered only in BLE mode; CLOSE_DUT and INIT disable it
                    // again.
                    if (toolMode.equals(ToolMode.BLE)) {
                        otaMenuItem.setDisable(false);
                    }
                    deviceInformationMenuItem.setDisable(false);
                    // Mode changes are blocked while the device under test is connected.
                    changeModeMenu.setDisable(true);
                    // Writes OPEN_DUT back to the shared transition property only in BLE mode and
                    // only when the BLE pane holds RF panels; in BLE mode currentPane is cast to
                    // BlePaneJavaFX.
                    if (toolMode.equals(ToolMode.BLE)
                            && !((BlePaneJavaFX) currentPane).getRFPanelList().isEmpty()) {
                        ModelFx.transitionPropty.setValue(enumTransitions.OPEN_DUT.name());
                    }
                    break;
                }
                case CLOSE_DUT: {
                    LOGGER.debug("Entering CLOSE DUT transition");
                    lockUi(false);
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    deviceInformationMenuItem.setDisable(true);
                    // The mode menu returns only if the tester port is closed too; CLOSE_TESTER
                    // applies the mirror rule for the device port.
                    changeModeMenu.setDisable(model.isTesterOpenned());
                    ModelFx.transitionPropty.setValue(enumTransitions.CLOSE_DUT.name());
                    break;
                }
                case OPEN_TESTER: {
                    LOGGER.debug("Entering OPEN TESTER transition");
                    lockUi(false);
                    changeModeMenu.setDisable(true);
                    break;
                }
                case CLOSE_TESTER: {
                    LOGGER.debug("Entering CLOSE TESTER transition");
                    lockUi(false);
                    // Forgets the tester port name, then in BLE mode rebuilds the BLE pane's panel
                    // list for "TX_PER_TEST".
                    model.setTesterComPort("");
                    changeModeMenu.setDisable(model.isDutOpenned());
                    if (ToolMode.BLE.equals(toolMode)) {
                        ((BlePaneJavaFX) currentPane).updatePanelList("TX_PER_TEST");
                    }
                    break;
                }
                // While a test, script, scan or beacon action runs, the window is unlocked but
                // connect and hardware reset are disabled; the matching stop or done transitions
                // below enable both again.
                case START_PER_TEST:
                case START_TX:
                case START_TONE:
                case START_RX:
                case START_SCRIPT:
                case SCANNING_REMOTE:
                case CONNECTING_REMOTE:
                case REMOTE_CONNECTED:
                case START_ADV_TEST:
                case BEACON_FLASHING:
                case BEACON_SCANNING:
                    lockUi(false);
                    openBtn.setDisable(true);
                    resetBtn.setDisable(true);
                    break;
                case STOP_PER_TEST:
                case STOP_TX:
                case STOP_TONE:
                case STOP_RX:
                case STOP_SCRIPT:
                case REMOTE_SCANNED:
                case REMOTE_DISCONNECTED:
                case STOP_ADV_TEST:
                case BEACON_FLASHED:
                case BEACON_SCANNED:
                    lockUi(false);
                    openBtn.setDisable(false);
                    resetBtn.setDisable(false);
                    break;
                // Returns the common controls to the disconnected look without unlocking the
                // window and without touching the device-information item or the mode menu.
                case INIT: {
                    LOGGER.debug("Entering INIT transition");
                    openBtn.setText("CONNECT");
                    comPortsCombo.setDisable(false);
                    boardRev.setVisible(false);
                    resetBtn.setDisable(true);
                    otaMenuItem.setDisable(true);
                    break;
                }
                // Once the tester is connected, the port list is emptied unless the device under
                // test is open.
                case TESTER_CONNECTED:
                    lockUi(false);
                    if (!model.isDutOpenned()) {
                        // DUT not connected: empty the list
                        comPortsCombo.getItems().clear();
                    }
                    break;
                // Transitions without a case here, such as WAITING_CLOSE or NEXT_PER_CHANNEL, are
                // only logged.
                default:
                    LOGGER.info("Unknow transition in this fxmlcontroller " + transition.toString());
            }
        });
    }

    /**
     * Error categories :
     * -Warning Can continue usage normaly but close current item Ex: pluged
     * device is not the one used by unplugged/replaced
     * -Error Can't continue usage normaly Ex: Device not responding Need to
     * restart the tool
     *
     * @param err the current Error
     *
     */
    private void manageError(ModelAbstract.enumErrId err) {
        // Not posted: each case runs on the thread that wrote the error, shows its popup through
        // openPopup, which posts itself, and may change the transition or close ports. WARNING
        // popups leave the tool running, while an ERROR popup ends it when closed through its
        // frame.
        switch (err) {
            case MDL_ERROR_OPEN_COM_PORT:
                openPopup("WARNING", "Warning", "Could not open COM port");
                break;
            case MDL_ERROR_OPEN_TESTER_COM_PORT:
                openPopup("WARNING", "Warning", "Could not open COM port of tester");
                // Only BLE tells its current RF panel that the tester failed to open; other modes
                // show the warning alone.
                switch (toolMode) {
                    case BLE: {
                        BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                        blePane.getCurrentRFPanelBox().testerOpenError();
                        break;
                    }
                    default:
                        break;
                }
                break;
            case MDL_ERROR_GET_COM_PORT:
                openPopup("WARNING", "Warning", "Could not get list of COM ports");
                break;
            case MDL_ERROR_CLOSE_COM_PORT:
                openPopup("ERROR", "Error", "Could not close COM port");
                break;
            // The three script-file errors read the file name from the BLE pane, so they expect
            // currentPane to be a BlePaneJavaFX.
            case MDL_ERROR_SCRIPT_NOT_FOUND: {
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                openPopup("WARNING", "Warning", blePane.getScriptFileNameText() + " not found");
                break;
            }
            case MDL_ERROR_SCRIPT_EMPTY: {
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                openPopup("WARNING", "Warning", blePane.getScriptFileNameText() + " has no relevant command lines");
                break;
            }
            case MDL_ERROR_READING_SCRIPT: {
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                openPopup("WARNING", "Warning", blePane.getScriptFileNameText() + " could not be read");
                break;
            }
            // Shows a popup that exits the application when closed, and meanwhile returns the
            // controls to the INIT look.
            case MDL_ERROR_CMD_TIMEOUT:
                openPopup("ERROR", "Error", "Device not responding\nPlease check connection and restart the application");
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            // Outside a PER or advertising test (transition none of START_PER_TEST,
            // NEXT_PER_CHANNEL, START_ADV_TEST) the device port is closed at once: a running
            // script is interrupted, the port closed, CLOSE_DUT written, the script lines dropped
            // and the port list requested again. During such a test the DUT INTERRUPTION popup
            // defers this to textInterruption once closed.
            case MDL_ERROR_PI_TIMEOUT_DUT:
                if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_ADV_TEST.name())) {
                    openPopup("WARNING", "Warning", "Device under test not responding\nCOM port closed");
                    if (ModelFx.transitionPropty.getValue().equals(enumTransitions.START_SCRIPT.name())) {
                        switch (toolMode) {
                            case OPEN_THREAD:
                                ((OpenThreadPaneJavaFX) currentPane).interruptionScript();
                                break;
                            case BLE: {
                                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                                blePane.interruptionScript();
                                break;
                            }
                            default:
                                LOGGER.debug("Unsupported mode");
                                break;
                        }
                    }
                    // closeDutComPort clears the model's version and command state before
                    // CLOSE_DUT resets the controls.
                    closeDutComPort();
                    ModelFx.transitionPropty.setValue(enumTransitions.CLOSE_DUT.name());
                    model.getScriptLines().clear();
                    resetComPortList();
                } else {
                    openPopup("WARNING", "DUT INTERRUPTION", "Device under test not responding\nThe test will be interrupted and the DUT com port closed\n\nPlease check the DUT connection");
                }
                break;
            // Same split for the tester: outside a PER or advertising test, IEEE 802.15.4 warns
            // and flags its panel, while BLE also closes the tester port and writes WAITING_CLOSE;
            // during such a test the TESTER INTERRUPTION popup hands over to textInterruption.
            case MDL_ERROR_PI_TIMEOUT_TESTER:
                if (!ModelFx.transitionPropty.getValue().equals(enumTransitions.START_PER_TEST.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.NEXT_PER_CHANNEL.name())
                        && !ModelFx.transitionPropty.getValue().equals(enumTransitions.START_ADV_TEST.name())) {
                    switch (toolMode) {
                        case IEEE_802_15_4:
                            openPopup("WARNING", "Warning", "Tester not responding\nCOM port closed");
                            ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().testerOpenError();
                            break;
                        case BLE: {
                            BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                            openPopup("WARNING", "Warning", "Tester not responding\nCOM port closed");
                            controller.closeComPort(model.getTesterComPort());
                            ModelFx.transitionPropty.set(enumTransitions.WAITING_CLOSE.name());
                            blePane.getCurrentRFPanelBox().testerOpenError();
                            break;
                        }
                        default:
                            LOGGER.debug("Unsupported mode");
                            break;
                    }
                } else {
                    openPopup("WARNING", "TESTER INTERRUPTION", "Tester not responding\nThe test will be interrupted and the tester com port closed\n\nPlease check the tester connection");
                }
                break;
            // These two cases and MDL_ERROR_NONE only log; MDL_ERROR_NONE is the value the error
            // listener writes back after each error.
            case MDL_ERROR_PI_TIMEOUT_NO_PORT:
                LOGGER.error("Plug In timeout, no port matches");
                break;
            case MDL_ERROR_UNDEFINED:
                LOGGER.error("Unknown Plugin error");
                break;
            case MDL_ERROR_NONE:
                LOGGER.info("Error code set to none");
                break;
            // After the warning, the controls return to the INIT look.
            case MDL_ERROR_GET_VERSION:
                // Ex:device is not properly initialized
                openPopup("WARNING", "Warning", "Device not properly detected \nPlease check the device \nCOM port closed");
                ModelFx.transitionPropty.setValue(enumTransitions.INIT.name());
                break;
            // Clears the error at once, then fires the mesh tab's explore button on a later pulse
            // of the JavaFX thread; currentPane must be an OpenThreadPaneJavaFX whose explorer tab
            // holds a MeshTabController.
            case MDL_ERROR_EXPLORER: {
                openPopup("WARNING", "Warning", "Device not connected to a Thread network \n\nPlease start Thread on the device");
                model.setError(ModelAbstract.enumErrId.MDL_ERROR_NONE, "", "");
                OpenThreadPaneJavaFX threadPane = (OpenThreadPaneJavaFX) currentPane;
                MeshTabController meshTab = (MeshTabController) threadPane.exploTab.getContent();
                Platform.runLater(() -> {
                    meshTab.exploreButton.fire();
                });
                break;
            }
            case MDL_ERROR_OPEN_PROJECT_BACKGROUND:
                openPopup("WARNING", "Warning", "Background image has been removed \n\nPositions of icones may be inexact");
                break;
            case MDL_ERROR_OPEN_PROJECT_FORMAT:
                openPopup("WARNING", "Warning", "The project file is not recognized (wrong format) \n\nSaved configuration can not be loaded");
                break;
            // Also empties the mesh tab's channel field, with the same pane and tab expectations
            // as the explorer case.
            case MDL_ERROR_PANID_UNCONFIGURED: {
                openPopup("WARNING", "Warning", "Panid has to be configured first");
                OpenThreadPaneJavaFX threadPane = (OpenThreadPaneJavaFX) currentPane;
                MeshTabController meshTab = (MeshTabController) threadPane.exploTab.getContent();
                meshTab.channelField.setText("");
                break;
            }
            // Only IEEE 802.15.4 reacts, by warning and stopping its current measurement; other
            // modes just log.
            case MDL_ERROR_BAD_PARAMETER:
                switch (toolMode) {
                    case IEEE_802_15_4:
                        openPopup("WARNING", "Warning", "Bad parameter");
                        ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().stopMeasurement();
                        break;
                    default:
                        LOGGER.debug("Unsupported mode");
                        break;
                }
                break;
            default:
                LOGGER.error("Unknown error code");
                break;
        }
    }

    /**
     * Does nothing when the desktop API or its browse action is unsupported. The browser is
     * launched on a new thread so the caller does not wait for it; a malformed address or a failed
     * launch is only logged.
     */
    public static void openWebpage(String urlString) {
        if (Desktop.isDesktopSupported()) {
            if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                new Thread(()
                        -> {
                    try {
                        Desktop.getDesktop().browse(new URL(urlString).toURI());
                    } catch (IOException | URISyntaxException e) {
                        LOGGER.catching(e);
                    }
                }).start();
            }
        }
    }

    /**
     * Summary
     * <p>
     * To setd the mode logo with the modeLogo imageview element
     *
     * @param mode : the mode
     */
    void setModeLogo(ToolMode mode) {
        // Image paths without a scheme load from the classpath; SNIFFER and any mode not listed
        // show the BLE logo.
        Image img;
        switch (mode) {
            case BLE:
                img = new Image("styles/bluetooth-logo.png");
                break;
            case IEEE_802_15_4:
                img = new Image("styles/ST737_RF_link_white_black.png");
                break;
            case OPEN_THREAD:
                img = new Image("styles/thread-logo.png");
                break;
            case LORA:
                img = new Image("styles/lora-logo.png");
                break;
            default:
                img = new Image("styles/bluetooth-logo.png");
                break;
        }
        modeLogo.setImage(img);
    }

    /**
     * Disable or enable user interaction for whole pane
     *
     * @param transparency : apply transparency on mainBorderPane. If true make
     * mainBorderPane mouse transparent, if false means the pane can be used by
     * user
     */
    private void lockUi(boolean transparency) {
        // Posted rather than applied at once, so lock and unlock requests take effect in the order
        // they were posted; mouse transparency blocks clicks on the whole window content but not
        // keyboard input.
        Platform.runLater(() -> {
            mainBorderPane.setMouseTransparent(transparency);
        });
    }

    /**
     * Change the current mode of the tool
     *
     * @param newMode : The selected mode
     *
     */
    private void changeMode(ToolMode newMode) {
        // Re-selecting the active mode does nothing. Sniffer is handled apart: it registers the
        // sniffer listener, starts the sniffer and returns, so toolMode, pane and logo stay as
        // they were.
        if (!newMode.equals(toolMode)) {
            if (newMode == ToolMode.SNIFFER) {
                ModelFx.SnifferPropty.addListener(SnifferProptyListener);
                controller.startSniffer();
                return;
            }
            // Must run before toolMode is overwritten, because removeListeners picks the pane type
            // to cast from the old mode.
            removeListeners();
            // set the new mode in model
            controller.setMode(newMode);
            // UI and model setup provided by each mode page controller
            setModeLogo(newMode);
            toolMode = newMode;
            // The old pane is detached before the new one is built; clearing the combo value then
            // disables openBtn through the selection listener.
            mainBorderPane.setCenter(null);
            comPortsCombo.valueProperty().set(null);
           
            // Each implemented mode builds its pane, enables the port list, shows the reset button
            // only for BLE and stores its RF mode in the model; other modes such as LORA leave the
            // center empty and keep the earlier control settings.
            switch (toolMode) {

                case IEEE_802_15_4:
                    currentPane = new Ieee802154PaneModeSelectionController(this, controller, model, mainBorderPane);
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, ModelAbstract.CMD_PARAM_RF_MODE_802154);
                    break;
                case OPEN_THREAD:
                    currentPane = new OpenThreadPaneJavaFX(this, controller, model, mainBorderPane);
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(false);
                    model.setValue(enumSetValue.MDL_SET_MODE, ModelAbstract.CMD_PARAM_RF_MODE_THREAD);
                    break;
                case BLE:
                    currentPane = new BlePaneJavaFX(this, model, controller, mainBorderPane);
                    model.setValue(enumSetValue.MDL_SET_MODE, ModelAbstract.CMD_PARAM_RF_MODE_BLE);
                    comPortsCombo.setDisable(false);
                    resetBtn.setVisible(true);
                    break;
                default:
                    LOGGER.warn("Mode not yet implemented");
                    currentPane = null;
                    break;
            }
            if (currentPane != null) {
                BorderPane.setAlignment(currentPane, Pos.CENTER);
            }
            // A null pane leaves the center empty.
            mainBorderPane.setCenter(currentPane);

        }
    }

    /**
     * Summary
     * Return the content of the comport combobx
     *
     * @return : deviceList (list<string>, 1 value per device detected)
     */
    public String[] getDeviceList() {
        // Null until the first port list arrives; after that it is the last ';'-split list,
        // holding one empty string when the list was empty.
        return deviceList;
    }

    /**
     * Summary remove external instance listeners
     * 
     */
    private void removeListeners() {
        // Skipped before the first mode is set. The cast follows the old toolMode, so currentPane
        // must still be that mode's pane; LORA and other modes have nothing to remove.
        if (toolMode != null) {
            switch (toolMode) {

                case IEEE_802_15_4:
                    ((Ieee802154PaneModeSelectionController) currentPane).removeListeners();
                    break;
                case OPEN_THREAD:
                    ((OpenThreadPaneJavaFX) currentPane).removeListeners();
                    break;
                case BLE:
                    ((BlePaneJavaFX) currentPane).removeListeners();
                    break;
                default:
            }
        }
    }

    /**
     * Summary
     * Display the error while executing the script
     *
     * @param scriptLinePair : the pair (script index,script line)
     * @param errorText : the errorText
     *
     */
    public void displayScriptErrorRunLater(Pair<Integer, String> scriptLinePair, String errorText) {
        // Posts a non-blocking displayScriptError to the JavaFX thread, so the user's answer sets
        // the continue status or interrupts the script, and the returned text is dropped.
        Platform.runLater(() -> {
            displayScriptError(scriptLinePair, errorText, false);
        });
    }

    /**
     * Summary
     * Display the error while executing the script
     *
     * @param scriptLinePair : the pair (script index,script line)
     * @param errorText : the errorText
     * @param blocking : the bloquing
     * @return result button value
     *
     */
    public String displayScriptError(Pair<Integer, String> scriptLinePair, String errorText, Boolean blocking) {
        // Clears the continue status before asking; it only becomes true again when the user picks
        // CONTINUE in non-blocking use. Must run on the JavaFX thread, since it creates the alert
        // and waits on it.
        ModelFx.continueScriptBtnStatusProperty.setValue(false);
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("SCRIPT");
        alert.setHeaderText("ERROR");

        alert.setContentText(errorText + (scriptLinePair.getKey() + 1) + "\n" + " "
                + "\"" + scriptLinePair.getValue());
        alert.initStyle(StageStyle.DECORATED);
        alert.initOwner(mainBorderPane.getScene().getWindow());
        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
        alertStage.getIcons().add(new Image(getClass().getResource("/styles/STM32CubeMonitor-RF_icon_94px.png").toString()));

        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
        alert.setGraphic(null);

        // Two custom buttons replace the confirmation defaults; CANCEL carries cancel-close data,
        // so closing the dialog window yields it as the result.
        ButtonType buttonTypeCancel = new ButtonType("CANCEL", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("CONTINUE", ButtonBar.ButtonData.OK_DONE);

        alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

        // Blocks until the alert closes; the chosen button is then read from the alert.
        alertStage.showAndWait();
        ButtonType result = alert.getResult();
        // With blocking true nothing more happens and the caller decides from the returned text,
        // CONTINUE or CANCEL. Otherwise cancel interrupts the script of a BLE or OpenThread pane,
        // other panes only log, and continue sets the status to true.
        if (!blocking) {
            if (result == buttonTypeCancel) {
                if (currentPane instanceof BlePaneJavaFX) {
                    BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                    ModelFx.continueScriptBtnStatusProperty.setValue(false);
                    blePane.interruptionScript();
                } else if (currentPane instanceof OpenThreadPaneJavaFX) {
                    OpenThreadPaneJavaFX otPane = (OpenThreadPaneJavaFX) currentPane;
                    ModelFx.continueScriptBtnStatusProperty.setValue(false);
                    otPane.interruptionScript();
                }

                LOGGER.debug("User cancel the script");
            } else {
                ModelFx.continueScriptBtnStatusProperty.setValue(true);
                LOGGER.debug("User continue the script");

            }
        }
        return result.getText();
    }

    /**
     * Summary
     * Close the Dut com port
     *
     */
    private void closeDutComPort() {
        // Closes the port the model holds as selected and resets per-connection state: version
        // text, command list and indexes, and latest supported command. Setting reset-select-all
        // to true pairs with the false written before opening. It writes no transition itself.
        controller.closeComPort(model.getComPortSelected());
        model.setValue(enumSetValue.MDL_SET_VERSION, "");
        model.aciCommandList.clear();
        model.resetSelectedCmdIndex();
        ModelFx.latestSupportedCmdPropty.setValue("");
        ModelFx.resetCmdSelectAllCBPropty.setValue(true);
        model.resetAciCmdIndex();
    }

    /**
     * Summary
     * Reinit the combobox displaying list of the device available
     *
     */
    private void resetComPortList() {
        // Same request pattern as handleComPortsCombo, with "clear" as the value written before
        // the listener is added.
        lockUi(true);
        controller.getComPorts();
        ModelFx.comPortsPropty.set("clear");
        ModelFx.comPortsPropty.addListener(deviceListListener);
    }

    /**
     * Summary
     * Set the case of com port disconnection
     *
     * @param subtitle  : the title of the window
     *
     */
    private void textInterruption(String subtitle) {
        // Runs after an interruption popup is closed: first the running measurement is stopped and
        // the matching stop transition written, only in IEEE 802.15.4 and BLE modes, then the port
        // named by the subtitle is closed.
        switch (toolMode) {
            case IEEE_802_15_4:
                ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().stopMeasurement();
                ModelFx.transitionPropty.set(enumTransitions.STOP_ADV_TEST.name());
                break;
            case BLE:
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                blePane.getCurrentRFPanelBox().stopPER();
                ModelFx.transitionPropty.set(enumTransitions.STOP_PER_TEST.name());
                break;
        }
        switch (subtitle) {
            case "DUT INTERRUPTION":
                closeDutComPort();
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_DUT.name());
                // Unlike the plain CLOSE_DUT transition, the port list is emptied here, so it
                // stays empty until the next port request.
                comPortsCombo.getItems().clear();
                break;
            case "TESTER INTERRUPTION":
                closeTesterComPort();
                break;
            default:
                LOGGER.info("Device closing after test interruption unknow");
                break;
        }

    }

    /**
     * Summary
     * Close the com port of tester
     *
     */
    private void closeTesterComPort() {
        // IEEE 802.15.4 closes the tester port named by its RF panel and empties that panel's
        // device list; BLE lets its pane close the model's tester port, clears the panel's tester
        // details and steps the panel list back to "CONNECT_TESTER". Both write CLOSE_TESTER,
        // whose handling clears the tester port name; other modes do nothing.
        switch (toolMode) {
            case IEEE_802_15_4:
                controller.closeComPort(((Ieee802154Pane) currentPane).getCurrentRFPanelBox().getNameOfTesterComPort());
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_TESTER.name());
                ((Ieee802154Pane) currentPane).getCurrentRFPanelBox().populateDeviceList(null);
                break;
            case BLE:
                BlePaneJavaFX blePane = (BlePaneJavaFX) currentPane;
                blePane.testerOpenClose(model.getTesterComPort());
                blePane.getCurrentRFPanelBox().setTesterInformation(false);
                ModelFx.transitionPropty.set(enumTransitions.CLOSE_TESTER.name());
                blePane.updatePanelList("CONNECT_TESTER");
                blePane.setNextRfTestStep("CONNECT_TESTER");
                break;
        }

    }

    /**
     * Expects four ';'-separated fields, in order Python, pyserial, Wireshark and connected
     * device, each "None" when absent; an absent version stays 0 and fails its check.
     */
    public void setWiresharkVersion(String value) {
        String[] versions = value.split(";");
        Integer pythonVersionMajor = 0;
        Integer pythonVersionMinor = 0;
        Integer wSharkVersionMajor = 0;
        Integer wSharkVersionMinor = 0;
        Integer wSharkVersionRev = 0;
        Integer pyserialVersionMajor = 0;
        Integer pyserialVersionMinor = 0;
        //version is : python, pyserial,wireshark,name Device
        Boolean isPyserialVersionOk = false;
        Boolean isWiresharkVersionOk = false;
        Boolean isPythonVersionOK = false;
        Boolean isConnectedDevice = false;
        String device = "";
        String subtitle = "Setup verification";
        String textToDisplay = "Checking host configuration";
        ArrayList<String[]> urls = new ArrayList<String[]>();

        if (!"None".equals(versions[0])) {
            // Python takes major from before the first dot and minor from between the first and
            // last dots: "3.8.10" gives 3 and 8.
            String major = versions[0].substring(0, versions[0].indexOf("."));
            String minor = versions[0].substring(versions[0].indexOf(".") + 1, versions[0].lastIndexOf("."));
            pythonVersionMajor = Integer.parseInt(major);
            pythonVersionMinor = Integer.parseInt(minor);
        }
        if (!"None".equals(versions[1])) {
            String major = versions[1].substring(0, versions[1].indexOf("."));
            // Pyserial takes minor as everything after the first dot: "3.4" gives 3 and 4.
            String minor = versions[1].substring(versions[1].indexOf(".") + 1, versions[1].length());
            pyserialVersionMajor = Integer.parseInt(major);
            pyserialVersionMinor = Integer.parseInt(minor);
        }
        if (!"None".equals(versions[2])) {
            // Wireshark is split at its first and last dots: "2.4.6" gives 2, 4 and 6.
            String major = versions[2].substring(0, versions[2].indexOf("."));
            String minor = versions[2].substring(versions[2].indexOf(".") + 1, versions[2].lastIndexOf("."));
            String rev = versions[2].substring(versions[2].lastIndexOf(".") + 1, versions[2].length());
            wSharkVersionMajor = Integer.parseInt(major);
            wSharkVersionMinor = Integer.parseInt(minor);
            wSharkVersionRev = Integer.parseInt(rev);
        }
        if (!"None".equals(versions[3])) {
            isConnectedDevice = true;
            device = versions[3];
        }
        // Python passes from 2.7 on: 2.7 passes by the second test, 3.0 by major alone, and 2.6
        // fails both.
        if ((pythonVersionMajor > 2) || ((pythonVersionMajor >= 2) && (pythonVersionMinor >= 7))) {
            isPythonVersionOK = true;
        }
        // Pyserial passes from 3.4 on: 3.4 and 4.0 pass, 3.3 fails.
        if ((pyserialVersionMajor > 3) || ((pyserialVersionMajor >= 3) && (pyserialVersionMinor >= 4))) {
            isPyserialVersionOk = true;
        }
        // Wireshark passes from 2.4.6 on: 3.0.0 passes by major, 2.5.0 by minor, 2.4.6 by
        // revision, while 2.4.5 fails all three tests.
        if ((wSharkVersionMajor > 2)
                || ((wSharkVersionMajor >= 2) && (wSharkVersionMinor > 4))
                || ((wSharkVersionMajor >= 2) && (wSharkVersionMinor >= 4) && (wSharkVersionRev >= 6))) {
            isWiresharkVersionOk = true;
        }
        // All three versions and a connected device are needed. Only then, and only on Windows,
        // the sniffer script and its batch file are copied from the sniffer folder of the working
        // directory into the per-user Wireshark extcap folder.
        if (isWiresharkVersionOk && isPyserialVersionOk && isPythonVersionOK && isConnectedDevice) {
            //copy python file in wireshark default directory extCap
            if (PlatformUtil.isWindows()) {
                String src = System.getProperty("user.dir") + "\\sniffer";
                String dest = System.getProperty("user.home") + "\\AppData\\Roaming\\Wireshark\\extcap";
                Path srcPath = Paths.get(src + "\\stm32cubeMonRf_sniffer.py");
                Path dstPath = Paths.get(dest + "\\stm32cubeMonRf_sniffer.py");
                try {
                    // Files.copy without options throws when the target exists, so an existing
                    // copy is kept and the failure only logged; a missing extcap folder is logged
                    // the same way.
                    Files.copy(srcPath, dstPath);
                } catch (IOException ex) {
                    LOGGER.error("Could not copy python sniffer script to extcap directory" + dstPath);
                }

                srcPath = Paths.get(src + "\\stm32cubeMonRf_sniffer.bat");
                dstPath = Paths.get(dest + "\\stm32cubeMonRf_sniffer.bat");
                try {
                    Files.copy(srcPath, dstPath);
                } catch (IOException ex) {
                    LOGGER.error("Could not copy python sniffer bat to extcap directory");
                }
            }
        } else {
            // Any failed check, a missing device included, switches to the warning subtitle, which
            // also gives the popup its warning look.
            subtitle = "Warning - Missing Software";
            textToDisplay = "Could not start sniffer, at least one of following required software is missing or path to this software is not defined in your environment:\nPlease install, QUIT and restart the tool.";
        }

        // Each entry pairs a text with a link: a failed check gives install text and a download
        // link, a passed one a found-version line with a null link. Entries go Wireshark, Python,
        // pyserial; the device has no entry and is passed separately.
        String[] wshStr = new String[2];
        if (!isWiresharkVersionOk) {
            wshStr[0] = "- Wireshark v2.4.6 or later available from ";
            wshStr[1] = "http://www.wireshark.org/";
        } else {
            wshStr[0] = "- Found compatible Wireshark version " + wSharkVersionMajor + "." + wSharkVersionMinor + "." + wSharkVersionRev;
        }
        urls.add(wshStr);
        String[] pyStr = new String[2];
        if (!isPythonVersionOK) {
            pyStr[0] = "- python v2.7.x or later available from ";
            pyStr[1] = "https://www.python.org/downloads/";
        } else {
            pyStr[0] = "- Found compatible Python version " + pythonVersionMajor + "." + pythonVersionMinor;
        }
        urls.add(pyStr);
        String[] pslStr = new String[2];
        if (!isPyserialVersionOk) {
            pslStr[0] = "- pyserial v3.4 or later available from ";
            pslStr[1] = "https://pypi.org/project/pyserial/";
        } else {
            pslStr[0] = "- Found compatible Pyserial version " + pyserialVersionMajor + "." + pyserialVersionMinor;
        }
        urls.add(pslStr);

        // The popup is shown in both the success and the warning case.
        openSnifferPopup("802.15.4 Sniffer", subtitle, textToDisplay, urls, device);
    }
}
