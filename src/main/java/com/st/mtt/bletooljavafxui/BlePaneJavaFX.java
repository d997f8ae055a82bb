/*
 * Builds the BLE mode pane from its FXML layout and wires each control to the Controller. Results
 * come back as changes of the static ModelFx properties, which the listeners here route to
 * manageTransition and manageValue. A user action usually calls a Controller method, updates the
 * button text, then publishes an enumTransitions name through ModelFx.transitionPropty, which this
 * pane also listens to. Scripts run one line per new value of ModelFx.scriptReadLinePropty; an
 * executed ACI command or the continue button moves the index on until endScript. removeListeners
 * must be called when the pane is replaced, or the static properties keep calling this pane.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pane of the BLE mode: the RF tests (tone, transmitter, receiver with RSSI, PER with a tester
 * and its report), the ACI commands of the DUT with their parameters and the ACI log, the
 * scripts (run with their verdict, record), advertising, the peer device and the beacons. The
 * results come back through the ModelFx properties.
 */
public class BlePaneJavaFX extends AnchorPane implements CommandDetailParamCallback {

    private static final Logger LOGGER = LogManager.getLogger(BlePaneJavaFX.class.getName());

    /**
     * Step names kept in rfPanelList: CONNECT_TESTER is added at construction, TX_PER_TEST once
     * the tester opens; perBtn is enabled only while TX_PER_TEST is in the list.
     */
    private static final String CONNECT_TESTER = "CONNECT_TESTER";
    private static final String TX_PER_TEST = "TX_PER_TEST";
    /**
     * Each item is "number : label"; number() keeps the leading integer, so "3 : LE Coded S=8" is
     * sent as 3. The TX combo gets all four, the RX and PER combos only the first three.
     */
    private static final String[] PHYS = {"1 : LE 1M", "2 : LE 2M", "3 : LE Coded S=8", "4 : LE Coded S=2"};
    /**
     * The leading number, 0 to 7, is the payload argument of both startTx and startPerTest, since
     * the PER test reuses the TX payload combo.
     */
    private static final String[] PAYLOADS = {"0 : PRBS9", "1 : 11110000", "2 : 10101010", "3 : PRBS15",
        "4 : 11111111", "5 : 00000000", "6 : 00001111", "7 : 01010101"};
    /**
     * The leading number, 0 or 1, is the modulation argument of startReceiverTest.
     */
    private static final String[] MODULATIONS = {"0 : Standard", "1 : Stable"};

    @FXML
    private TabPane bleTabPane;
    @FXML
    private ComboBox<Integer> paLevelCombo;
    @FXML
    private ComboBox<Integer> toneChannelCombo;
    @FXML
    private ToggleButton toneBtn;
    @FXML
    private ComboBox<Integer> txChannelCombo;
    @FXML
    private ComboBox<String> txPhyCombo;
    @FXML
    private TextField txLengthField;
    @FXML
    private ComboBox<String> txPayloadCombo;
    @FXML
    private ToggleButton txBtn;
    @FXML
    private Label txCountLbl;
    @FXML
    private ComboBox<Integer> rxChannelCombo;
    @FXML
    private ComboBox<String> rxPhyCombo;
    @FXML
    private ComboBox<String> rxModulationCombo;
    @FXML
    private ToggleButton rxBtn;
    @FXML
    private Label rxCountLbl;
    @FXML
    private Button rssiBtn;
    @FXML
    private Label rssiLbl;
    @FXML
    private ComboBox<String> testerComPortsCombo;
    @FXML
    private Button testerConnectBtn;
    @FXML
    private Label testerInfoLbl;
    @FXML
    private ComboBox<Integer> perChannelCombo;
    @FXML
    private ComboBox<String> perPhyCombo;
    @FXML
    private CheckBox perReportCB;
    @FXML
    private TextField perReportField;
    @FXML
    private ToggleButton perBtn;
    @FXML
    private Label perLbl;
    @FXML
    private ListView<String> cmdListView;
    /**
     * Emptied and refilled with the selected command's parameters when MDL_CMD_DONE reports
     * GET_ACICMD_DETAILS; edits come back through setCommandParam.
     */
    @FXML
    private CommandParamGrid cmdParamGrid;
    @FXML
    private Button sendCmdBtn;
    /**
     * Each entry is a list of fields: the first five are shown in the row, field 3 is the raw
     * frame, and from field 5 on the fields come in groups of four for the popup.
     */
    @FXML
    private ListView<List<String>> aciLogListView;
    @FXML
    private TextField scriptFileField;
    @FXML
    private Button runScriptBtn;
    @FXML
    private Button continueScriptBtn;
    @FXML
    private Button stopScriptBtn;
    @FXML
    private Label scriptVerdictLbl;
    @FXML
    private CheckBox saveVerdictCB;
    @FXML
    private TextField verdictFileField;
    @FXML
    private TextArea scriptLogArea;
    @FXML
    private TextField recordFileField;
    @FXML
    private ToggleButton recordBtn;
    @FXML
    private TextField pauseField;
    @FXML
    private Button addPauseBtn;
    @FXML
    private Label recordLbl;
    @FXML
    private TextField advAddressField;
    @FXML
    private TextField advNameField;
    @FXML
    private ToggleButton advEnableBtn;
    @FXML
    private Label advStatusLbl;
    @FXML
    private Button peerScanBtn;
    /**
     * Filled during a scan with "address - name" items; choosing one copies the address part into
     * peerAddressField.
     */
    @FXML
    private ComboBox<String> peerDevicesCombo;
    @FXML
    private TextField peerAddressField;
    @FXML
    private Button peerConnectBtn;
    @FXML
    private Button peerDisconnectBtn;
    @FXML
    private Label peerStatusLbl;
    @FXML
    private TextArea peerProfileArea;
    @FXML
    private TextField peerHandleField;
    @FXML
    private TextField peerValueField;
    @FXML
    private Button peerReadBtn;
    @FXML
    private Button peerWriteBtn;
    @FXML
    private Button peerNotifyBtn;
    @FXML
    private Button peerIndicateBtn;
    @FXML
    private Label peerReadLbl;
    @FXML
    private Label peerNotifyLbl;
    @FXML
    private TextField beaconAddressField;
    @FXML
    private ComboBox<String> beaconAddressTypeCombo;
    @FXML
    private TextField beaconDataField;
    @FXML
    private TextField beaconFileField;
    @FXML
    private CheckBox beaconTlmCB;
    @FXML
    private Label beaconStatusLbl;

    private final FXMLController mainController;
    private final ModelFx model;
    private final Controller controller;
    /**
     * Default GAP/GATT init and advertising setup values; only the address, name and PA level come
     * from the controls.
     */
    private final AdvParams advParams = new AdvParams();

    /** Steps of the PER panel shown so far: the tester connection, then the PER test. */
    private final List<String> rfPanelList = new ArrayList<>();
    /**
     * True from the start of a PER test until endPER; while true, TX counts go to perTxCount and
     * the first RX count ends the test.
     */
    private boolean perRunning = false;
    /**
     * Sent count reported during the PER test; left empty when none arrived, which endPER turns
     * into 0 sent and a "-" PER.
     */
    private String perTxCount = "";
    /**
     * Stays MDL_UNDEFINED_PACKET_NB until a count arrives, and the label is only updated from a
     * defined count once the test stops.
     */
    private String lastTxCount = ModelAbstract.MDL_UNDEFINED_PACKET_NB;
    private String lastRxCount = ModelAbstract.MDL_UNDEFINED_PACKET_NB;
    /**
     * Created for each run by handleRunScriptBtn; endScript reads it, and is only reached once
     * scriptRunning was set after it was assigned.
     */
    private Script script;
    /**
     * Guards runScriptLine, interruptionScript and the step to the next line when an ACI command
     * is executed, so index changes outside a run do nothing.
     */
    private boolean scriptRunning = false;
    /**
     * Devices are collected only while true; MDL_SCAN_CMD_DONE clears it, so scans not started by
     * this pane add nothing.
     */
    private boolean peerScanning = false;

    /**
     * The property holds the enum name; valueOf throws IllegalArgumentException for a name that is
     * not a constant. The pane's own transition() also sets this property, so its own transitions
     * come back here.
     */
    private final ChangeListener<String> transitionListener = (observable, oldValue, newValue) -> manageTransition(
            enumTransitions.valueOf(newValue));
    private final ChangeListener<Pair<enumSetValue, String>> valueListener = (observable, oldValue, newValue) -> {
        // The pair may be null, and then there is nothing to route.
        if (newValue != null) {
            manageValue(newValue.getKey(), newValue.getValue());
        }
    };
    private final ChangeListener<String> cmdListener = (observable, oldValue, newValue) -> {
        // An empty value clears the command list and its parameter grid; any other value appends
        // one supported command name.
        if (newValue.isEmpty()) {
            cmdListView.getItems().clear();
            cmdParamGrid.getChildren().clear();
        } else {
            cmdListView.getItems().add(newValue);
        }
    };
    /**
     * Each new index runs that script line later on the JavaFX thread, after the code setting the
     * index has returned.
     */
    private final ChangeListener<Number> scriptLineListener = (observable, oldValue, newValue) -> Platform
            .runLater(() -> runScriptLine(newValue.intValue()));
    private final ChangeListener<String> devicesListener = (observable, oldValue, newValue) -> {
        // Empty and "-1" are ignored: handlePeerScanBtn sets "-1" to reset the property before a
        // scan.
        if (peerScanning && !newValue.isEmpty() && !"-1".equals(newValue)) {
            peerDevicesCombo.getItems().add(newValue);
        }
    };
    private final ChangeListener<String> verdictListener = (observable, oldValue, newValue) -> {
        // Empty means no verdict yet; parseBoolean gives PASS only for "true" in any case,
        // anything else shows FAIL.
        if (!newValue.isEmpty()) {
            scriptVerdictLbl.setText(Boolean.parseBoolean(newValue) ? "PASS" : "FAIL");
        }
    };
    /**
     * The count's value is not read: each change opens the warning popup once.
     */
    private final ChangeListener<Number> saveErrorListener = (observable, oldValue, newValue) -> warnVerdictNotSaved();
    private final ChangeListener<Boolean> continueListener = (observable, oldValue, newValue) -> Platform
            .runLater(() -> continueScriptBtn.setDisable(!(newValue && scriptRunning)));

    public BlePaneJavaFX(FXMLController mainController, ModelFx model, Controller controller, BorderPane mainPane) {
        this.mainController = mainController;
        this.model = model;
        this.controller = controller;
        // This pane is both root and controller, so load() injects the @FXML fields that the setup
        // below uses.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/BlePane.fxml"));
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException ex) {
            LOGGER.error("Initialization of the BLE pane fails with error: " + ex);
        }
        // Channels 0 to 39, the 40 BLE RF channels; the same items are copied into the TX, RX and
        // PER combos.
        for (int i = 0; i < 40; i++) {
            toneChannelCombo.getItems().add(i);
        }
        txChannelCombo.getItems().setAll(toneChannelCombo.getItems());
        rxChannelCombo.getItems().setAll(toneChannelCombo.getItems());
        perChannelCombo.getItems().setAll(toneChannelCombo.getItems());
        // PA levels 0 to 31; the default 0x1F is 31, the last item.
        for (int i = 0; i < 32; i++) {
            paLevelCombo.getItems().add(i);
        }
        paLevelCombo.setValue(0x1F);
        toneChannelCombo.setValue(0);
        txChannelCombo.setValue(0);
        rxChannelCombo.setValue(0);
        perChannelCombo.setValue(0);
        txPhyCombo.getItems().setAll(PHYS);
        // copyOf with 3 keeps LE 1M, LE 2M and LE Coded S=8, leaving out S=2.
        rxPhyCombo.getItems().setAll(Arrays.copyOf(PHYS, 3));
        perPhyCombo.getItems().setAll(Arrays.copyOf(PHYS, 3));
        txPayloadCombo.getItems().setAll(PAYLOADS);
        rxModulationCombo.getItems().setAll(MODULATIONS);
        beaconAddressTypeCombo.getItems().setAll("0 : Public", "1 : Random");
        txPhyCombo.setValue(PHYS[0]);
        rxPhyCombo.setValue(PHYS[0]);
        perPhyCombo.setValue(PHYS[0]);
        txPayloadCombo.setValue(PAYLOADS[0]);
        rxModulationCombo.setValue(MODULATIONS[0]);
        // Beacons default to a random address; number() turns the choice into "0" or "1" when
        // sending.
        beaconAddressTypeCombo.setValue("1 : Random");

        // a channel change while a test runs moves the test to the new channel
        toneChannelCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (toneBtn.isSelected()) {
                controller.changeToneFreq(newValue);
            }
        });
        txChannelCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (txBtn.isSelected()) {
                controller.changeTxFreq(newValue);
            }
        });
        rxChannelCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (rxBtn.isSelected()) {
                controller.changeRxFreq(newValue);
            }
        });
        cmdListView.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // The index is -1 when the selection is cleared, which disables sending.
            sendCmdBtn.setDisable(newValue.intValue() < 0);
            if (newValue.intValue() >= 0) {
                // The model gets the selected index as text, not the command name.
                model.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, newValue.toString());
                // a command without parameters gets no details
                model.getCmdDetails().clear();
                // The details arrive later as MDL_CMD_DONE with GET_ACICMD_DETAILS, which rebuilds
                // the parameter grid.
                controller.getCmdDetails(cmdListView.getItems().get(newValue.intValue()));
            }
        });
        // The view shares the static ModelFx list, so new log entries show without copying and the
        // clear button empties it.
        aciLogListView.setItems(ModelFx.aciLogList);
        aciLogListView.setCellFactory(list -> new ListCell<List<String>>() {
            @Override
            protected void updateItem(List<String> entry, boolean empty) {
                super.updateItem(entry, empty);
                // Joins at most the first five fields with three spaces: an entry of 9 fields
                // shows fields 0 to 4, one of 3 fields shows all 3.
                setText((empty || entry == null) ? null : String.join("   ", entry.subList(0, Math.min(5, entry.size()))));
            }
        });
        aciLogListView.setOnMouseClicked((MouseEvent event) -> {
            // Null when the click selects nothing, and then no popup opens.
            List<String> entry = aciLogListView.getSelectionModel().getSelectedItem();
            if (entry != null) {
                openLogPopup(entry);
            }
        });
        // The tester connection is the first step; TX_PER_TEST is added when OPEN_TESTER arrives.
        setNextRfTestStep(CONNECT_TESTER);

        // Each registration here has a matching removal in removeListeners.
        ModelFx.transitionPropty.addListener(transitionListener);
        ModelFx.bleValuePropty.addListener(valueListener);
        ModelFx.latestSupportedCmdPropty.addListener(cmdListener);
        ModelFx.scriptReadLinePropty.addListener(scriptLineListener);
        ModelFx.continueScriptBtnStatusProperty.addListener(continueListener);
        ModelFx.otaDevicesPropty.addListener(devicesListener);
        ModelFx.scriptVerdictPropty.addListener(verdictListener);
        ModelFx.scriptSaveErrorPropty.addListener(saveErrorListener);
        peerDevicesCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Keeps the text before the first " - ": "X - Y" gives "X".
                peerAddressField.setText(newValue.split(" - ")[0]);
            }
        });
        for (String name : model.aciCommandList) {
            cmdListView.getItems().add(name);
        }
        // Disabled until a DUT is open; the OPEN_DUT transition enables it.
        bleTabPane.setDisable(!model.isDutOpenned());
    }

    private static int number(String item) {
        // Parses the text before the first space: "2 : LE 2M" gives 2; a value with no leading
        // integer throws NumberFormatException.
        return Integer.parseInt(item.split(" ")[0]);
    }

    private void transition(enumTransitions transition) {
        // A StringProperty notifies only when its value changes, so publishing the same transition
        // twice in a row reaches the listeners once.
        ModelFx.transitionPropty.set(transition.name());
    }

    // ---------------------------------------------------------------- RF tests

    @FXML
    private void handleToneBtn(ActionEvent event) {
        // The toggle is already flipped by the click, so isSelected is the state just chosen.
        if (toneBtn.isSelected()) {
            controller.startTone(paLevelCombo.getValue(), toneChannelCombo.getValue());
            toneBtn.setText("STOP TONE");
            transition(enumTransitions.START_TONE);
        } else {
            controller.stopTone();
            toneBtn.setText("START TONE");
            transition(enumTransitions.STOP_TONE);
        }
    }

    @FXML
    private void handleTxBtn(ActionEvent event) {
        if (txBtn.isSelected()) {
            txCountLbl.setText("-");
            // The length field is trimmed and parsed as an integer; text such as "" or "abc"
            // throws NumberFormatException before startTx is called.
            controller.startTx(model.getComPortSelected(), paLevelCombo.getValue(), txChannelCombo.getValue(),
                    Integer.parseInt(txLengthField.getText().trim()), number(txPayloadCombo.getValue()),
                    number(txPhyCombo.getValue()));
            txBtn.setText("STOP TX");
            transition(enumTransitions.START_TX);
        } else {
            controller.stopTx(model.getComPortSelected());
            txBtn.setText("START TX");
            transition(enumTransitions.STOP_TX);
        }
    }

    @FXML
    private void handleRxBtn(ActionEvent event) {
        if (rxBtn.isSelected()) {
            rxCountLbl.setText("-");
            rssiLbl.setText("-");
            controller.startReceiverTest(rxChannelCombo.getValue(), number(rxPhyCombo.getValue()),
                    number(rxModulationCombo.getValue()));
            rxBtn.setText("STOP RX");
            transition(enumTransitions.START_RX);
        } else {
            controller.stopReceiverTest();
            rxBtn.setText("START RX");
            transition(enumTransitions.STOP_RX);
        }
        // RSSI can only be asked while the receiver test runs.
        rssiBtn.setDisable(!rxBtn.isSelected());
    }

    @FXML
    private void handleRssiBtn(ActionEvent event) {
        controller.getRssi();
    }

    @FXML
    private void handleTesterComPortsCombo(MouseEvent event) {
        // Setting "-" first makes the port list that follows a change even when it equals the last
        // one, so the one-shot listener below fires.
        ModelFx.comPortsPropty.set("-");
        ModelFx.comPortsPropty.addListener(new ChangeListener<String>() {
            @Override
            public void changed(javafx.beans.value.ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                // The listener removes itself on its first call, so each click fills the combo
                // once.
                ModelFx.comPortsPropty.removeListener(this);
                Platform.runLater(() -> {
                    testerComPortsCombo.getItems().clear();
                    // The list is ";"-separated; empty entries and the DUT's port are skipped, so
                    // "A;B;" with DUT port "A" leaves only "B".
                    for (String port : newValue.split(";")) {
                        if (!port.isEmpty() && !port.equals(model.getComPortSelected())) {
                            testerComPortsCombo.getItems().add(port);
                        }
                    }
                });
            }
        });
        controller.getComPorts();
    }

    @FXML
    private void handleTesterConnectBtn(ActionEvent event) {
        // An open tester is closed on its own port; otherwise the chosen port is opened, and
        // nothing happens when none is chosen.
        String port = model.isTesterOpenned() ? model.getTesterComPort() : testerComPortsCombo.getValue();
        if (port != null) {
            testerOpenClose(port);
        }
    }

    /**
     * Opens the tester on this port, or closes it when it is open.
     */
    public void testerOpenClose(String comPort) {
        // Stays disabled until setTesterInformation re-enables it on OPEN_TESTER, CLOSE_TESTER or
        // testerOpenError.
        testerConnectBtn.setDisable(true);
        if (model.isTesterOpenned()) {
            controller.closeComPort(comPort);
        } else {
            // The port is stored before opening so that setTesterInformation can show it once the
            // tester is open.
            model.setTesterComPort(comPort);
            controller.openComPort(comPort, ModelAbstract.CMD_PARAM_RF_MODE_BLE, ModelAbstract.CMD_PARAM_DEVICE_ROLE_TESTER);
        }
    }

    @FXML
    private void handlePerReportBrowseBtn(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("RF test report");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV Files", "*.csv"));
        // Null when the dialog is cancelled, leaving the report path and checkbox unchanged.
        File file = chooser.showSaveDialog(getScene().getWindow());
        if (file != null) {
            perReportField.setText(file.getPath());
            perReportCB.setSelected(true);
        }
    }

    @FXML
    private void handlePerBtn(ActionEvent event) {
        if (perBtn.isSelected()) {
            perLbl.setText("-");
            perTxCount = "";
            perRunning = true;
            // A report is kept only when the box is checked and a path is typed; endPER checks the
            // same two conditions.
            controller.setReportFileMeas(perReportCB.isSelected() && !perReportField.getText().isEmpty());
            int channel = perChannelCombo.getValue();
            int phy = number(perPhyCombo.getValue());
            // The chosen channel fills both channel arguments and the PHY number both PHY
            // arguments; the length and payload come from the TX panel's controls.
            controller.startPerTest(paLevelCombo.getValue(), channel, channel, Integer.parseInt(txLengthField.getText()
                    .trim()), number(txPayloadCombo.getValue()), phy, 0, phy);
            perBtn.setText("STOP PER");
            // The tester cannot be disconnected during a PER test; endPER re-enables it.
            testerConnectBtn.setDisable(true);
            transition(enumTransitions.START_PER_TEST);
        } else {
            stopPER();
        }
    }

    /**
     * Stops the PER test: the tester stops sending, then the DUT receiving.
     */
    public void stopPER() {
        // perRunning stays true here: the test ends only when the DUT's received count arrives and
        // calls endPER.
        if (perRunning) {
            controller.stopPerTest(model.getTesterComPort());
        }
        perBtn.setSelected(false);
        perBtn.setText("START PER");
    }

    /**
     * PER of the counts, the report row and file when asked.
     */
    private void endPER(String rxCount) {
        perRunning = false;
        // Example: 1000 sent and 990 received give "1.00%  (990/1000)"; Locale.ROOT keeps a dot as
        // decimal sign, and 0 sent gives "-" instead of dividing by zero.
        int sent = perTxCount.isEmpty() ? 0 : Integer.parseInt(perTxCount);
        int received = Integer.parseInt(rxCount);
        String per = (sent > 0) ? String.format(java.util.Locale.ROOT, "%.2f%%", 100.0 * (sent - received) / sent) : "-";
        perLbl.setText(per + "  (" + received + "/" + sent + ")");
        if (perReportCB.isSelected() && !perReportField.getText().isEmpty()) {
            // The PER value is put in the model before the report file is written with it.
            model.setValue(enumSetValue.MDL_SEND_PER_VALUE_IN_REPORT_FILE, per);
            model.setStopTestReport(new File(perReportField.getText()));
        }
        testerConnectBtn.setDisable(false);
        transition(enumTransitions.STOP_PER_TEST);
    }

    public void testerOpenError() {
        // Clears the stored port, shows the tester as disconnected, drops the PER step and keeps
        // the connection step in the list.
        model.setTesterComPort("");
        setTesterInformation(false);
        updatePanelList(TX_PER_TEST);
        setNextRfTestStep(CONNECT_TESTER);
    }

    public void setTesterInformation(boolean connected) {
        testerInfoLbl.setText(connected ? model.getTesterComPort() + " connected" : "");
        testerConnectBtn.setText(connected ? "DISCONNECT TESTER" : "CONNECT TESTER");
        testerConnectBtn.setDisable(false);
        testerComPortsCombo.setDisable(connected);
    }

    /**
     * The steps of the PER panel shown (tester connection, PER test).
     */
    public List<String> getRFPanelList() {
        return rfPanelList;
    }

    /**
     * Drops this step, and the ones after it, from the steps shown.
     */
    public void updatePanelList(String step) {
        // Cuts the list from the step on: [CONNECT_TESTER, TX_PER_TEST] with TX_PER_TEST gives
        // [CONNECT_TESTER], with CONNECT_TESTER gives []; an absent step changes nothing.
        int index = rfPanelList.indexOf(step);
        if (index >= 0) {
            rfPanelList.subList(index, rfPanelList.size()).clear();
        }
        perBtn.setDisable(!rfPanelList.contains(TX_PER_TEST));
    }

    /**
     * Shows this step as the next one: the PER test can run once the tester is connected.
     */
    public void setNextRfTestStep(String step) {
        // A step already listed is not added twice.
        if (!rfPanelList.contains(step)) {
            rfPanelList.add(step);
        }
        perBtn.setDisable(!rfPanelList.contains(TX_PER_TEST));
    }

    /**
     * The RF test panel in use: the PER panel of this pane.
     */
    public BlePaneJavaFX getCurrentRFPanelBox() {
        return this;
    }

    // ---------------------------------------------------------------- ACI commands

    @Override
    public void setCommandParam(int paramIndex, String value) {
        ((ModelFx.AciCmdParam) model.getCmdDetails().get(paramIndex)).setValue(value);
    }

    @Override
    public void specificActionOnCommandDetails() {
        // The edited values are copied into the model before the check reads them.
        model.setCmdDetailsInModel();
        controller.checkCmdDetails(cmdListView.getSelectionModel().getSelectedItem());
    }

    @FXML
    private void handleSendCmdBtn(ActionEvent event) {
        // Same copy as before the check, so the command is sent with the values in the grid.
        model.setCmdDetailsInModel();
        controller.sendAciCmd();
    }

    @FXML
    private void handleClearLogBtn(ActionEvent event) {
        ModelFx.aciLogList.clear();
    }

    /**
     * The fields of one ACI log entry in the log popup.
     */
    private void openLogPopup(List<String> entry) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/LogPopup.fxml"));
        Scene scene;
        try {
            // A width and height of -1 let the scene size itself from the loaded content.
            scene = new Scene(loader.load(), -1, -1);
        } catch (IOException ex) {
            LOGGER.error("Initialization of Log FXML controller fails with error: " + ex);
            return;
        }
        LogFXMLController logController = loader.getController();
        // Shows field 3 as the raw frame, or field 0 when the entry has four fields or fewer.
        logController.setRaw(entry.get(3 < entry.size() ? 3 : 0));
        logController.addLine(0, "Parameter", "Value", "Literal", "Info");
        // Row 0 is the header; each further row takes four fields from index 5. With 13 fields,
        // rows start at 5 and 9, and 13 stops the loop since 16 is not below 13; an entry of under
        // 9 fields shows only the header.
        for (int i = 5, line = 1; i + 3 < entry.size(); i += 4, line++) {
            logController.addLine(line, entry.get(i), entry.get(i + 1), entry.get(i + 2), entry.get(i + 3));
        }
        Stage stage = new Stage();
        stage.setTitle("ACI LOG " + entry.get(0));
        stage.getIcons().add(RfUtils.getSTIcon());
        stage.initOwner(getScene().getWindow());
        stage.setScene(scene);
        stage.show();
    }

    // ---------------------------------------------------------------- scripts

    @FXML
    private void handleScriptBrowseBtn(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Script");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Script.SCRIPT_EXTENSION_DESC,
                Script.SCRIPT_EXTENSION_VAL));
        File file = chooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            scriptFileField.setText(file.getPath());
        }
    }

    /**
     * The name of the script file chosen.
     */
    public String getScriptFileNameText() {
        // Only the file name, without its directory.
        return new File(scriptFileField.getText()).getName();
    }

    @FXML
    private void handleRunScriptBtn(ActionEvent event) {
        File file = new File(scriptFileField.getText());
        // The checks run in order: the file exists, it loads, it has lines; each failure returns
        // before scriptRunning is set.
        if (!file.isFile()) {
            model.setError(enumErrId.MDL_ERROR_SCRIPT_NOT_FOUND, "", "");
            return;
        }
        model.setScriptFile(file);
        // Cleared before loading so the lines of an earlier run do not remain.
        model.getScriptLines().clear();
        script = new Script(mainController, model, controller);
        if (!script.loadfile()) {
            return;
        }
        if (model.getScriptLines().isEmpty()) {
            model.setError(enumErrId.MDL_ERROR_SCRIPT_EMPTY, "", "");
            return;
        }
        scriptLogArea.clear();
        scriptVerdictLbl.setText("-");
        // Verdict saving is set before the start so it applies to this run.
        model.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, Boolean.toString(saveVerdictCB.isSelected()));
        model.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, file.getName());
        scriptRunning = true;
        runScriptBtn.setDisable(true);
        stopScriptBtn.setDisable(false);
        transition(enumTransitions.START_SCRIPT);
        // Setting -1 first makes 0 a change even when the last run stopped at 0; runScriptLine
        // ignores -1.
        ModelFx.scriptReadLinePropty.set(-1);
        ModelFx.scriptReadLinePropty.set(0);
    }

    /**
     * Runs the script line of this index, or ends the script after its last line.
     */
    private void runScriptLine(int index) {
        if (!scriptRunning || index < 0) {
            return;
        }
        // An index past the last line ends the script and gives the verdict.
        if (index >= model.getScriptLines().size()) {
            endScript();
            return;
        }
        Pair<Integer, String> line = model.getScriptLines().get(index);
        scriptLogArea.appendText((line.getKey() + 1) + ": " + line.getValue() + "\n");
        // The index moves on only when MDL_SET_ACI_CMD_EXECUTED arrives or the continue button is
        // pressed.
        script.processNextLine(line);
    }

    @FXML
    private void handleContinueScriptBtn(ActionEvent event) {
        // The button state is reset before the next index, so the continue listener disables the
        // button until the model sets it again.
        ModelFx.continueScriptBtnStatusProperty.set(false);
        ModelFx.scriptReadLinePropty.set(ModelFx.scriptReadLinePropty.get() + 1);
    }

    @FXML
    private void handleStopScriptBtn(ActionEvent event) {
        interruptionScript();
    }

    /**
     * Stops the running script; its verdict is given.
     */
    public void interruptionScript() {
        // endScript uses the script object, which exists only once a run has started.
        if (scriptRunning) {
            endScript();
        }
    }

    private void endScript() {
        // Cleared first, so index changes from here on no longer run lines.
        scriptRunning = false;
        script.stopTimer();
        ModelFx.continueScriptBtnStatusProperty.set(false);
        continueScriptBtn.setDisable(true);
        runScriptBtn.setDisable(false);
        stopScriptBtn.setDisable(true);
        // The script is marked stopped before the verdict is saved, and saving happens only with
        // the box checked and a file named.
        model.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
        if (saveVerdictCB.isSelected() && !verdictFileField.getText().isEmpty()) {
            model.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, verdictFileField.getText());
        }
        transition(enumTransitions.STOP_SCRIPT);
    }

    private void warnVerdictNotSaved() {
        mainController.openPopup("WARNING", "Warning", "The verdict could not be saved");
    }

    @FXML
    private void handleRecordBtn(ActionEvent event) {
        if (recordBtn.isSelected()) {
            // Recording needs a file: with an empty path the toggle is undone and nothing is sent
            // to the model.
            if (recordFileField.getText().isEmpty()) {
                recordBtn.setSelected(false);
                return;
            }
            model.setValue(enumSetValue.MDL_SET_SCRIPT_PATH, recordFileField.getText());
            model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "true");
            recordBtn.setText("STOP RECORDING");
        } else {
            model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "false");
            recordBtn.setText("RECORD");
            recordLbl.setText("Saved in " + recordFileField.getText());
        }
        // Pauses can be added only while recording, and the file path cannot change during it.
        addPauseBtn.setDisable(!recordBtn.isSelected());
        recordFileField.setDisable(recordBtn.isSelected());
    }

    @FXML
    private void handleAddPauseBtn(ActionEvent event) {
        // The pause text is passed trimmed, without being checked as a number.
        model.setValue(enumSetValue.MDL_SET_SCRIPT_PAUSE_VALUE, pauseField.getText().trim());
    }

    // ---------------------------------------------------------------- advertising

    @FXML
    private void handleAdvInitBtn(ActionEvent event) {
        String name = advNameField.getText();
        // The name is sent as its length and hex bytes: "ADV" gives "0x03" and "0x414456".
        controller.advertisingInitDevice(paLevelCombo.getValue(), advAddressField.getText(), advParams.role,
                advParams.serviceHandle, advParams.devNameCharHandle, advParams.valOffset,
                AdvParams.hexLength(name.length()), AdvParams.hexName(name));
        transition(enumTransitions.ADVERTISING_DEVICE_INIT);
    }

    @FXML
    private void handleAdvSetupBtn(ActionEvent event) {
        String name = advNameField.getText();
        // the local name as an AD structure: type 0x09 (complete local name), then the name
        controller.advertisingSetup(advParams.advEventType, advParams.advIntervalMin, advParams.advIntervalMax,
                advParams.ownAddressType, advParams.advFilterPolicy, AdvParams.hexLength(name.length() + 1),
                "0x09" + AdvParams.hexName(name).substring(2), advParams.serviceUUIDLength, advParams.serviceUUIDList,
                advParams.slaveConnIntervalMin, advParams.slaveConnIntervalMax, advParams.advData,
                advParams.advChannelMap, advParams.peerAddressType, advParams.peerAddress);
        transition(enumTransitions.ADVERTISING_SETUP);
    }

    @FXML
    private void handleAdvEnableBtn(ActionEvent event) {
        controller.advertisingEnable(advEnableBtn.isSelected());
        // The toggle already holds the new state, so the text offers the opposite action.
        advEnableBtn.setText(advEnableBtn.isSelected() ? "DISABLE" : "ENABLE");
        transition(advEnableBtn.isSelected() ? enumTransitions.START_ADV_TEST : enumTransitions.STOP_ADV_TEST);
    }

    // ---------------------------------------------------------------- peer device

    /**
     * Scans for the devices around (a peer must have been seen to be connected); they arrive one
     * by one as "address - name".
     */
    @FXML
    private void handlePeerScanBtn(ActionEvent event) {
        peerDevicesCombo.getItems().clear();
        // Resetting to "-1" makes the first device reported a change even if it matches the last
        // scan's final value.
        ModelFx.otaDevicesPropty.set("-1");
        peerScanning = true;
        peerScanBtn.setDisable(true);
        peerStatusLbl.setText("Scanning...");
        controller.scanOtaDevices(false, false);
        transition(enumTransitions.SCANNING_REMOTE);
    }

    @FXML
    private void handlePeerConnectBtn(ActionEvent event) {
        peerStatusLbl.setText("Connecting...");
        peerProfileArea.clear();
        controller.connectDevice(peerAddressField.getText().trim());
        transition(enumTransitions.CONNECTING_REMOTE);
    }

    @FXML
    private void handlePeerDisconnectBtn(ActionEvent event) {
        // The status and buttons change only when MDL_PEER_CONNECTED or MDL_PEER_DISCONNECT_NOTIFY
        // arrives.
        controller.disconnectRemote(peerAddressField.getText().trim());
    }

    @FXML
    private void handlePeerReadBtn(ActionEvent event) {
        controller.readCharac(peerAddressField.getText().trim(), peerHandleField.getText().trim());
    }

    @FXML
    private void handlePeerWriteBtn(ActionEvent event) {
        controller.writeCharac(peerAddressField.getText().trim(), peerHandleField.getText().trim(),
                peerValueField.getText().trim());
    }

    @FXML
    private void handlePeerNotifyBtn(ActionEvent event) {
        controller.notifyCharac(peerAddressField.getText().trim(), peerHandleField.getText().trim(),
                ModelAbstract.RegisterType.NOTIFY);
    }

    @FXML
    private void handlePeerIndicateBtn(ActionEvent event) {
        controller.notifyCharac(peerAddressField.getText().trim(), peerHandleField.getText().trim(),
                ModelAbstract.RegisterType.INDICATE);
    }

    /**
     * Connected disables connect, scan and the address field and enables the five GATT buttons;
     * disconnected does the reverse.
     */
    private void setPeerConnected(boolean connected) {
        peerStatusLbl.setText(connected ? "Connected" : "Disconnected");
        peerConnectBtn.setDisable(connected);
        peerScanBtn.setDisable(connected);
        peerAddressField.setDisable(connected);
        for (Button button : new Button[] {peerDisconnectBtn, peerReadBtn, peerWriteBtn, peerNotifyBtn, peerIndicateBtn}) {
            button.setDisable(!connected);
        }
        transition(connected ? enumTransitions.REMOTE_CONNECTED : enumTransitions.REMOTE_DISCONNECTED);
    }

    // ---------------------------------------------------------------- beacons

    @FXML
    private void handleBeaconOnlineBtn(ActionEvent event) {
        beaconStatusLbl.setText("");
        // The address type goes as its leading number in text: "1 : Random" gives "1".
        controller.configureOnLineBeacon(beaconAddressField.getText().trim(),
                Integer.toString(number(beaconAddressTypeCombo.getValue())), paLevelCombo.getValue(),
                beaconDataField.getText().trim());
        transition(enumTransitions.BEACON_FLASHING);
    }

    @FXML
    private void handleBeaconOfflineBtn(ActionEvent event) {
        // A file is asked for only when none is typed; cancelling the dialog returns without
        // configuring the beacon.
        if (beaconFileField.getText().isEmpty()) {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Offline beacon");
            File file = chooser.showSaveDialog(getScene().getWindow());
            if (file == null) {
                return;
            }
            beaconFileField.setText(file.getPath());
        }
        beaconStatusLbl.setText("");
        controller.configureOffLineBeacon(beaconFileField.getText(), beaconTlmCB.isSelected(),
                beaconAddressField.getText().trim(), Integer.toString(number(beaconAddressTypeCombo.getValue())),
                paLevelCombo.getValue(), beaconDataField.getText().trim());
        transition(enumTransitions.BEACON_FLASHING);
    }

    // ---------------------------------------------------------------- results

    private void manageTransition(enumTransitions transition) {
        // Deferred to the JavaFX thread, since the property may be set from another thread.
        Platform.runLater(() -> {
            switch (transition) {
                case OPEN_DUT:
                    bleTabPane.setDisable(false);
                    break;
                // Closing the DUT resets the toggles and their texts without calling stop on the
                // controller, and ends any running script.
                case CLOSE_DUT:
                case INIT:
                    bleTabPane.setDisable(true);
                    for (ToggleButton button : new ToggleButton[] {toneBtn, txBtn, rxBtn, advEnableBtn}) {
                        button.setSelected(false);
                    }
                    toneBtn.setText("START TONE");
                    txBtn.setText("START TX");
                    rxBtn.setText("START RX");
                    advEnableBtn.setText("ENABLE");
                    interruptionScript();
                    break;
                case OPEN_TESTER:
                    // The tester is shown connected and the PER step is added, enabling perBtn.
                    setTesterInformation(true);
                    setNextRfTestStep(TX_PER_TEST);
                    break;
                case CLOSE_TESTER:
                    setTesterInformation(false);
                    updatePanelList(TX_PER_TEST);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Runs in the thread that sets bleValuePropty, without the runLater used by manageTransition.
     */
    private void manageValue(enumSetValue id, String value) {
        switch (id) {
            case MDL_SET_START_TONE_STATUS:
                toneBtn.setSelected(Boolean.parseBoolean(value));
                toneBtn.setText(toneBtn.isSelected() ? "STOP TONE" : "START TONE");
                break;
            case MDL_SET_NB_TX_PACKET:
                // During a PER test the count is the tester's sent count; otherwise it is kept for
                // the TX label.
                if (perRunning) {
                    perTxCount = value;
                } else {
                    lastTxCount = value;
                }
                break;
            case MDL_SET_TX_STATUS:
                // The TX count is shown only when TX stops outside a PER test and a count has
                // arrived.
                if (!perRunning && !Boolean.parseBoolean(value) && !ModelAbstract.MDL_UNDEFINED_PACKET_NB.equals(lastTxCount)) {
                    txCountLbl.setText(lastTxCount);
                }
                break;
            case MDL_SET_NB_RX_PACKET:
                // in a PER test the count of the DUT ends the test
                if (perRunning) {
                    endPER(value);
                } else {
                    lastRxCount = value;
                }
                break;
            case MDL_SET_RX_STATUS:
                // The RX count is shown only when RX stops and a count has arrived.
                if (!Boolean.parseBoolean(value) && !ModelAbstract.MDL_UNDEFINED_PACKET_NB.equals(lastRxCount)) {
                    rxCountLbl.setText(lastRxCount);
                }
                break;
            case MDL_RSSI_VALUE:
                rssiLbl.setText(value + " dBm");
                break;
            case MDL_CMD_DONE:
                // Only the details answer rebuilds the grid; other finished commands change
                // nothing here.
                if ("GET_ACICMD_DETAILS".equals(value)) {
                    cmdParamGrid.getChildren().clear();
                    cmdParamGrid.showParamDetails(model.getCmdDetails(), this, 4);
                }
                break;
            case MDL_SET_ACI_CMD_EXECUTED:
                // An executed command moves the script to its next line through the index
                // listener.
                if (scriptRunning) {
                    ModelFx.scriptReadLinePropty.set(ModelFx.scriptReadLinePropty.get() + 1);
                }
                break;
            case MDL_SET_RF_REPORT_SAVE_ERROR:
                mainController.openPopup("WARNING", "Warning", "The RF test report could not be saved");
                break;
            case MDL_SCRIPT_RECORDING_IS_EMPTY:
                // True means nothing has been recorded yet.
                recordLbl.setText(Boolean.parseBoolean(value) ? "Recording..." : "Recording (commands recorded)");
                break;
            case MDL_ADVERTISING_INITIALIZED:
                advStatusLbl.setText("Initialized");
                break;
            case MDL_ADVERTISING_SETUP:
                advStatusLbl.setText("Set up");
                break;
            case MDL_ADVERTISING_ENABLE:
                // The label follows the toggle's state, not the reported value.
                advStatusLbl.setText(advEnableBtn.isSelected() ? "Advertising" : "Not advertising");
                break;
            case MDL_ADVERTISING_RESPONSE:
                advStatusLbl.setText(Boolean.parseBoolean(value) ? "Peer connected" : "Peer disconnected");
                transition(Boolean.parseBoolean(value) ? enumTransitions.ADVERTISING_CONNECTED
                        : enumTransitions.ADVERTISING_DISCONNECTED);
                break;
            case MDL_SCAN_CMD_DONE:
                // Only a scan started by this pane is closed here, with the count of devices
                // collected.
                if (peerScanning) {
                    peerScanning = false;
                    peerScanBtn.setDisable(false);
                    peerStatusLbl.setText(peerDevicesCombo.getItems().size() + " device(s) found");
                    transition(enumTransitions.REMOTE_SCANNED);
                }
                break;
            case MDL_PEER_CONNECTED:
                setPeerConnected(Boolean.parseBoolean(value));
                break;
            case MDL_PEER_PROFILE:
                peerProfileArea.setText(value);
                break;
            case MDL_CHARAC_VALUE:
                peerReadLbl.setText(value);
                break;
            case MDL_ATTRIBUTE_VALUE_NOTIFY:
                peerNotifyLbl.setText(value);
                break;
            case MDL_PEER_DISCONNECT_NOTIFY:
                setPeerConnected(false);
                break;
            case MDL_BEACON_DEVICE_CONFIGURED:
                beaconStatusLbl.setText("Beacon configured");
                transition(enumTransitions.BEACON_FLASHED);
                break;
            default:
                break;
        }
    }

    /**
     * The pane no longer listens to the model, once another mode replaces it.
     */
    public void removeListeners() {
        // The script is ended first, while the verdict and save-error listeners are still
        // registered.
        interruptionScript();
        ModelFx.transitionPropty.removeListener(transitionListener);
        ModelFx.bleValuePropty.removeListener(valueListener);
        ModelFx.latestSupportedCmdPropty.removeListener(cmdListener);
        ModelFx.scriptReadLinePropty.removeListener(scriptLineListener);
        ModelFx.continueScriptBtnStatusProperty.removeListener(continueListener);
        ModelFx.otaDevicesPropty.removeListener(devicesListener);
        ModelFx.scriptVerdictPropty.removeListener(verdictListener);
        ModelFx.scriptSaveErrorPropty.removeListener(saveErrorListener);
    }
}
