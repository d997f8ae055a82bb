/*
 * Runs the over-the-air firmware update dialog: scanning for target devices, choosing an image
 * file, base address and target CPU, then configuring and flashing the chosen device. The work is
 * shared with the Controller through three static ModelFx properties: a device property whose
 * values become combo entries, a configuration status property and a flash progress property. The
 * listeners on these are attached in configure and detached in quit. initialize and configure must
 * both have run before any button handler, since controller and model stay null until configure. A
 * run goes: the update button calls configureOtaDevices, "Configured" starts flashing, and
 * "Flashed" or "Aborted" unlocks the inputs again.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class OtaFXMLController implements Initializable {

    private static final String DEFAULT_OTA_ADDRESS = "0x7000";
    private static final String UPDATE_LBL = "UPDATE";
    private static final String CLOSE_LBL = "CLOSE";
    private static final String OTA_TARGET_M4 = "CPU1 : M4";
    private static final String OTA_TARGET_M0 = "CPU2 : M0+";

    @FXML
    private Button otaScanBtn;
    @FXML
    private ComboBox<String> otaDeviceListCombo;

    @FXML
    private FourBytesHexTextField otaImageAddressTextField;
    @FXML
    private TextField otaImageFileTextField;
    @FXML
    private Button otaBrowsetButton;
    @FXML
    private ProgressBar otaProgressBar;
    @FXML
    private Button otaUpdateButton;
    @FXML
    private Label scanningLbl;
    @FXML
    ProgressIndicator otaScanProgressIndicator;
    @FXML
    private Label flashingLbl;
    @FXML
    private CheckBox otaServiceFilterCB;
    @FXML
    private CheckBox otaAdvertisingFilterCB;

    private Controller controller;
    private ModelFx model;
    /**
     * Scan filters passed to scanOtaDevices: advertising filtering starts on and service filtering
     * off, and the checkbox handlers keep the two from both being on.
     */
    boolean otaADVFilter = true;
    boolean otaServiceFilter = false;
    @FXML
    private ComboBox<String> otaTargetCombo;

    /**
     * Reacts to the configuration status: "Configured" flashes the CPU picked in otaTargetCombo,
     * with any value other than the M0+ entry giving "Ota_CPU1". "Flashed" and "Aborted" unlock
     * the inputs and reset all three shared properties. UI changes go through Platform.runLater so
     * they run on the JavaFX thread whatever thread sets the property.
     */
    ChangeListener<String> configListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
            if ("Configured".equals(newValue)) {
                if (OTA_TARGET_M0.equals(otaTargetCombo.getValue())) {
                    controller.flashOtaDevices("Ota_CPU2");
                } else {
                    controller.flashOtaDevices("Ota_CPU1");
                }
                Platform.runLater(() -> {
                    flashingLbl.setText("Flashing....");
                    otaProgressBar.setVisible(true);
                });
            } else if ("Flashed".equals(newValue)) {
                Platform.runLater(() -> {

                    // The update button now closes the dialog; handleOtaUpdateBtn tells the two
                    // roles apart by this text.
                    otaUpdateButton.setText(CLOSE_LBL);
                    otaUpdateButton.setDisable(false);

                    flashingLbl.setText("Done");
                    otaProgressBar.setVisible(false);

                    otaBrowsetButton.setDisable(false);
                    otaImageAddressTextField.setDisable(false);
                    otaScanBtn.setDisable(false);
                    otaImageFileTextField.setDisable(false);

                    // Putting the devices value back to "-1" also makes deviceListener empty the
                    // combo, so another device has to be scanned and picked.
                    ModelFx.otaConfigStatusPropty.setValue("Started");
                    ModelFx.otaDevicesPropty.setValue("-1");
                    ModelFx.otaFlashProgressPropty.set(0);
                });
            } else if ("Aborted".equals(newValue)) {
                Platform.runLater(() -> {

                    otaUpdateButton.setText(UPDATE_LBL);
                    otaUpdateButton.setDisable(true);

                    // Shows the devices value before the reset below sets it to "-1", so these
                    // two steps must stay in this order.
                    flashingLbl.setText(ModelFx.otaDevicesPropty.getValue());
                    otaProgressBar.setVisible(false);

                    otaBrowsetButton.setDisable(false);
                    otaImageAddressTextField.setDisable(false);
                    otaScanBtn.setDisable(false);
                    otaImageFileTextField.setDisable(false);
                    otaDeviceListCombo.setDisable(true);

                    ModelFx.otaConfigStatusPropty.setValue("Started");
                    ModelFx.otaDevicesPropty.setValue("-1");
                    ModelFx.otaFlashProgressPropty.set(0);

                });
            }
        }
    };

    /**
     * Turns each devices property value into combo state: "" means the scan found nothing, "-1" is
     * the reset value that only empties the list, and any other value is one device appended to
     * the list.
     */
    ChangeListener<String> deviceListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
            Platform.runLater(() -> {
                if ("".equals(newValue)) {
                    otaDeviceListCombo.getItems().clear();
                    otaDeviceListCombo.getSelectionModel().clearSelection();
                    scanningLbl.setText("No device found");
                    otaScanProgressIndicator.setVisible(false);
                    // Lets the scan button take clicks again, after handleOtaScanBtn made it mouse
                    // transparent.
                    otaScanBtn.setMouseTransparent(false);
                    otaDeviceListCombo.setDisable(true);

                } else if ("-1".equals(newValue)) {
                    otaDeviceListCombo.getItems().clear();
                    otaDeviceListCombo.getSelectionModel().clearSelection();
                } else {

                    otaScanBtn.setMouseTransparent(false);
                    otaDeviceListCombo.setDisable(false);
                    scanningLbl.setText("");
                    otaScanProgressIndicator.setVisible(false);
                    otaDeviceListCombo.getItems().add(newValue);
                    // Sizes the drop-down to the new item count so every found device is visible
                    // without scrolling.
                    otaDeviceListCombo.setVisibleRowCount(0);
                    otaDeviceListCombo.setVisibleRowCount(otaDeviceListCombo.getItems().size());

                }
                if (!otaDeviceListCombo.getItems().isEmpty()) {
                    otaDeviceListCombo.setDisable(false);
                }
            });
        }
    };

    /**
     * Progress arrives as a percentage and is divided by 100 for the bar, so 45 becomes 0.45.
     */
    ChangeListener<Number> progressListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable,
                            Number oldValue, Number newValue) {
            Platform.runLater(() -> {
                otaProgressBar.setProgress(newValue.doubleValue() / 100);
            });
        }
    };

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // configure also stores this default in the model, because the text listener that normally
        // copies the address into the model is attached later, in configure.
        otaImageAddressTextField.setText(DEFAULT_OTA_ADDRESS);
        otaScanBtn.setDisable(false);
        otaTargetCombo.getItems().addAll(OTA_TARGET_M4, OTA_TARGET_M0);
        otaTargetCombo.setValue(OTA_TARGET_M4);
    }

    @FXML
    private void handleOtaScanBtn(ActionEvent event) {
        // Setting the devices property to "-1" makes deviceListener empty the list left from an
        // earlier scan. The button stays mouse transparent until deviceListener gets "" or a
        // device.
        controller.scanOtaDevices(otaADVFilter, otaServiceFilter);

        ModelFx.otaDevicesPropty.set("-1");
        otaScanBtn.setMouseTransparent(true);

        scanningLbl.setText("Scanning....");
        otaProgressBar.setProgress(0);
        otaScanProgressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        otaScanProgressIndicator.setVisible(true);
        flashingLbl.setText("");
        otaUpdateButton.setText(UPDATE_LBL);
        otaUpdateButton.setDisable(true);
    }

    @FXML
    private void handleOtaBrowseBtn(ActionEvent event) {
        FileChooser otaFileChooser = new FileChooser();
        otaFileChooser.setTitle("select OTA File");
        FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter("Binary Files", "*.bin", "*" +
                ".sfb");
        otaFileChooser.getExtensionFilters().add(fileExtensions);
        // Opens in the folder kept from the last pick, or in the user's home folder when that path
        // does not exist.
        File otaFile = new File(model.getOtaImagePath());
        if (otaFile.exists()) {
            otaFileChooser.setInitialDirectory(otaFile);
        } else {
            otaFileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        }
        File file = otaFileChooser.showOpenDialog(otaScanBtn.getScene().getWindow());
        if (file != null) {
            otaFileChooser.setInitialDirectory(file.getParentFile());
            // Keeps the file and its folder in the model, so the next browse opens in that same
            // folder.
            model.setOtaImageFile(file.getPath());
            model.setOtaImagePath(file.getParentFile().getPath());
            otaImageFileTextField.setText(file.getPath());
        }
    }

    @FXML
    private void handleOtaUpdateBtn(ActionEvent event) {
        // With the CLOSE label, quit detaches the listeners and resets the shared properties
        // before the window closes.
        if (CLOSE_LBL.equals(otaUpdateButton.getText())) {
            quit();
            ((Stage) flashingLbl.getScene().getWindow()).close();
        } else {
            // After the address is accepted, every input stays locked until configListener gets
            // "Flashed" or "Aborted".
            if (checkOTADisplayWarning()) {
                controller.configureOtaDevices();
                flashingLbl.setText("Configuring in OTA");
                otaUpdateButton.setDisable(true);

                otaBrowsetButton.setDisable(true);
                otaImageAddressTextField.setDisable(true);
                otaDeviceListCombo.setDisable(true);
                otaScanBtn.setDisable(true);
                otaImageFileTextField.setDisable(true);
            }
        }
    }

    /**
     * Returns true without a dialog when the base address is at least 0x6000. Otherwise it asks
     * the user and returns true only for YES.
     */
    private boolean checkOTADisplayWarning() {
        // Each 'x' becomes '0' so the text parses as hex: "0x7000" becomes "007000", which is
        // 28672 and not below 0x6000 (24576), so no dialog appears. "0x5000" is below it and
        // brings up the confirmation.
        String address = controller.getModel().getOtaBaseAddress().replace('x', '0').replace('X', '0');
        BigInteger bigIntAddress = new BigInteger(address, 16);
        BigInteger minAddress = new BigInteger("6000", 16);
        if (bigIntAddress.subtract(minAddress).signum() >= 0) {
            return true;
        } else {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("OTA address confirmation");
            alert.setHeaderText("Data at " + address + " may overwrite OTA Loader code");
            alert.setContentText("Do you want to continue ?");

            alert.initStyle(StageStyle.DECORATED);
            alert.initModality(Modality.APPLICATION_MODAL);
            Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
            alertStage.getIcons().add(new Image(getClass().getResource("/styles/STM32CubeMonitor-RF_icon_94px.png")
                    .toString()));
            DialogPane dialogPane = alert.getDialogPane();
            dialogPane.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());

            alert.setGraphic(null);

            ButtonType buttonTypeOk = new ButtonType("YES", ButtonBar.ButtonData.OK_DONE);
            ButtonType buttonTypeCancel = new ButtonType("NO", ButtonBar.ButtonData.CANCEL_CLOSE);

            alert.getButtonTypes().setAll(buttonTypeOk, buttonTypeCancel);

            Optional<ButtonType> result = alert.showAndWait();
            return result.get() == buttonTypeOk;
        }
    }

    @FXML
    private void handleOTAAdvFilterCB(ActionEvent event) {
        otaADVFilter = otaAdvertisingFilterCB.isSelected();
        // The advertising filter stays disabled while the service filter is on.
        otaAdvertisingFilterCB.setDisable(otaServiceFilterCB.isSelected());
    }

    @FXML
    private void handleOTAServiceFilterCB(ActionEvent event) {
        otaServiceFilter = otaServiceFilterCB.isSelected();
        otaAdvertisingFilterCB.setDisable(otaServiceFilterCB.isSelected());
        // Choosing the service filter also clears the advertising filter, so a scan never gets
        // both set to true.
        if (otaServiceFilterCB.isSelected()) {
            otaAdvertisingFilterCB.setSelected(false);
            otaADVFilter = false;
        }
    }


    /**
     * Wires the controller to the Controller and the ModelFx. It must be called once after FXML
     * loading, because the handlers and listeners use controller and model. quit must run before
     * the dialog closes, because the static properties would otherwise keep these listeners.
     */
    public void configure(Controller myController, ModelFx myModel) {
        controller = myController;

        model = myModel;
        model.setOtaBaseAddress(DEFAULT_OTA_ADDRESS); //default value

        ModelFx.otaDevicesPropty.addListener(deviceListener);

        // The update button turns on only when a device is picked and both the address and file
        // fields are non-empty. Losing the selection turns it off only while it still reads
        // UPDATE, so CLOSE stays usable.
        otaDeviceListCombo.getSelectionModel().selectedItemProperty().
                addListener((observable, oldValue, newValue) -> {
                    model.setOtaSelectedDevice(newValue);
                    Platform.runLater(() -> {
                        if (newValue != null) {
                            if (!"".equals(otaImageAddressTextField.getText()) && !"".equals(otaImageFileTextField.getText())) {
                                otaUpdateButton.setDisable(false);
                            }
                        } else if (UPDATE_LBL.equals(otaUpdateButton.getText())) {
                            otaUpdateButton.setDisable(true);
                        }
                    });
                });

        otaImageAddressTextField.textProperty().
                addListener((observable, oldValue, newValue) -> {
                    // Each edit of the address goes straight into the model, which is where
                    // checkOTADisplayWarning reads it.
                    model.setOtaBaseAddress(newValue);
                    flashingLbl.setText("");

                    if (!"".equals(newValue)) {
                        if (!"".equals(otaImageFileTextField.getText()) &&
                                otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue() != null && !"".equals(otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue())) {
                            otaUpdateButton.setDisable(false);
                            otaUpdateButton.setText(UPDATE_LBL);
                        }
                    } else if (UPDATE_LBL.equals(otaUpdateButton.getText())) {
                        otaUpdateButton.setDisable(true);
                    }
                });
        otaImageFileTextField.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // The model follows each edit of the file field, typed or set by the browse
                    // dialog. The enable rule is the same one used for address edits.
                    model.setOtaImageFile(newValue);
                    Platform.runLater(() -> {
                        flashingLbl.setText("");
                        if (!"".equals(newValue)) {
                            if (!"".equals(otaImageAddressTextField.getText()) &&
                                    otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue() != null && !"".equals(otaDeviceListCombo.getSelectionModel().selectedItemProperty().getValue())) {
                                otaUpdateButton.setDisable(false);
                                otaUpdateButton.setText(UPDATE_LBL);
                            }
                        } else if (UPDATE_LBL.equals(otaUpdateButton.getText())) {
                            otaUpdateButton.setDisable(true);
                        }
                    });
                });
        ModelFx.otaConfigStatusPropty.addListener(configListener);
        ModelFx.otaFlashProgressPropty.addListener(progressListener);
    }

    /**
     * Detaches the three listeners, then resets the shared properties to "Started", "-1" and 0 so
     * the next dialog starts from a clean state.
     */
    public void quit() {
        ModelFx.otaConfigStatusPropty.removeListener(configListener);
        ModelFx.otaDevicesPropty.removeListener(deviceListener);
        ModelFx.otaFlashProgressPropty.removeListener(progressListener);
        ModelFx.otaConfigStatusPropty.setValue("Started");
        ModelFx.otaDevicesPropty.setValue("-1");
        ModelFx.otaFlashProgressPropty.set(0);
    }
}
