/*
 * Drives the IEEE 802.15.4 receiver pane. It loads its own FXML layout, lets the user pick a
 * channel and an RX mode, and turns the start/stop toggle into calls on the shared Controller.
 * Results and state come back through static ModelFx properties: the transition property drives
 * button text and enablement through manageControls, the new-measurement property pushes packet
 * count, RSSI and LQI into the mode-selection pane, and the version property rebuilds the mode
 * list. The reported version decides which modes are offered and how a PER test is stopped.
 * removeListeners detaches the pane from those shared properties.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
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
import javafx.scene.Group;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Ieee802154PaneReceiverController extends Ieee802154Pane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneReceiverController.class
            .getName());

    @FXML
    private Label mainLabel;
    @FXML
    private ComboBox<String> rxFrequencyCombo;
    @FXML
    private Group backBtn;
    @FXML
    private ToggleButton startTestBtn;
    @FXML
    private ComboBox<String> rxModeCombo;
    @FXML
    private CheckBox singleMeasCheckBox;

    /**
     * Index into the frequency list used as the initial channel; 0 picks the first entry.
     */
    private int defaultChannel = 0;
    /**
     * Also used by the back button's hover handlers and by every chart and measurement update.
     */
    private Ieee802154PaneModeSelectionController ieee802154PaneMainController;

    private Controller controller;
    private ModelFx modelFx;

    /**
     * The toggle's label doubles as its state: handleStartTestBtn reads it to choose between start
     * and stop, so these strings must match what manageControls writes.
     */
    private static final String BTN_START_RX = "START RX";
    private static final String BTN_STOP_RX = "STOP RX";

    // RX Mode tab
    private int defaultRXMode = 0;
    /**
     * These exact strings are the combo items, the switch labels and the values compared by isPER
     * and its siblings, so changing one changes all three.
     */
    private static final String  RX_MODE_PER = "PER (Packet Error Rate)";
    private static final String  RX_MODE_LQI = "LQI (Link Quality Indicator)";
    private static final String  RX_MODE_ED = "ED (Energy Detection)";
    private static final String  RX_MODE_CCA = "CCA (Channel Clear Assessment)";


    public Ieee802154PaneReceiverController(final Controller mainController, final Ieee802154PaneModeSelectionController paneSelection, ModelFx model) {
        super();

        controller = mainController;
        ieee802154PaneMainController = paneSelection;
        this.modelFx = model;

        // Loading with this object as both root and controller injects the @FXML fields and runs
        // initialize before load returns. That is why controller, the pane selection and modelFx
        // are assigned first: initialize builds the RX mode list from modelFx.
        final FXMLLoader fxmlLoader
                = new FXMLLoader(getClass().getResource("/fxml/Iee802154PaneReceiver.fxml"));
        fxmlLoader.setRoot(this); // We can directly set the root of the UI
        fxmlLoader.setController(this);

        // Anchoring all four sides at zero makes the pane fill an AnchorPane parent.
        AnchorPane.setBottomAnchor(this, 0.0);
        AnchorPane.setTopAnchor(this, 0.0);
        AnchorPane.setRightAnchor(this, 0.0);
        AnchorPane.setLeftAnchor(this, 0.0);

        try {

            fxmlLoader.load();

            // Handlers are attached only after load, since backBtn is null until the FXML is
            // injected; each one casts the event to MouseEvent.
            backBtn.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    paneSelection.handleChangeTestMode((MouseEvent) ev);
                }

            });

            backBtn.setOnMouseEntered(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    ieee802154PaneMainController.showHandCursor((MouseEvent) ev);
                }
            });

            backBtn.setOnMouseExited(new EventHandler<Event>() {
                @Override
                public void handle(Event ev) {
                    ieee802154PaneMainController.showDefaultCursor((MouseEvent) ev);
                }
            });

            // Tab RX MODE management
            rxModeCombo.getSelectionModel().selectedItemProperty().addListener(manageTestMode);

            // Manage the version
            // The RX modes offered depend on the version
            ModelFx.versionOfDevicePropty.addListener(versionListener);

        } catch (IOException exception) {
            // If load throws, none of the handlers and listeners in this try block are registered.
            LOGGER.error("Could not Load Iee802154PaneReceiver.fxml file" + exception);
        }


    }

    /**
     * Toggles the test, using the button's current text to tell whether a test is running.
     */
    @FXML
    private void handleStartTestBtn(final ActionEvent event) {

        if (BTN_STOP_RX.equals(startTestBtn.getText())) {
            // The running test is interrupted before the stop command for the current mode is
            // sent. Each mode names its own result transition, and only PER on a version other
            // than the exact 1.0 string passes true as the last flag.
            controller.interruptionTest();

            // stop the test
            switch (rxModeCombo.getValue()) {
                case RX_MODE_PER:
                    if (modelFx.getVersions().equals("PHY CLI version : 1.0")){
                        controller.stop802154Rx(modelFx.getComPortSelected(), ModelAbstract.enumTransitions.RX_RESULT.name(), false);
                    } else {
                        controller.stop802154Rx(modelFx.getComPortSelected(), ModelAbstract.enumTransitions.RX_RESULT.name(), true);
                    } break;
                case RX_MODE_LQI:
                    controller.stop802154Rx(modelFx.getComPortSelected(), ModelAbstract.enumTransitions.LQI_RESULT.name(), false);
                    break;
                case RX_MODE_ED:
                    controller.stop802154Rx(modelFx.getComPortSelected(), ModelAbstract.enumTransitions.ED_RESULT.name(), false);
                    break;
                case RX_MODE_CCA:
                    controller.stop802154Rx(modelFx.getComPortSelected(), ModelAbstract.enumTransitions.CCA_RESULT.name(), false);
                    break;
            }
            // STOP_RX is published after the stop call, so manageControls restores the START
            // label, shows the back button and re-enables the panel.
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_RX.name());
        } else {
            // Start the reception depending of the mode

            // reset the value of the new measurement
            // So the listener is anywhere triggered
            ModelFx.newMeasPropty.setValue(-1);
            // Add the listener, once however often the test is started
            ModelFx.newMeasPropty.removeListener(newMeasProptyListener);
            // Removing before adding keeps exactly one registration however often a test is
            // started. The -1 reset above makes the next measurement count as a change even if it
            // repeats the last value, because a ChangeListener fires only on a new value.
            ModelFx.newMeasPropty.addListener(newMeasProptyListener);

            // rebuild the channel from the literal item chosen in the combobox
            int channel = Integer.parseInt(rxFrequencyCombo.getValue().substring(rxFrequencyCombo.getValue().length() - 3, rxFrequencyCombo.getValue().length()).replace(")",""));
            // The channel above is built from the last three characters of the combo item with ')'
            // removed. For example, an item ending in "(15)" gives "15)" and then 15, so a
            // two-digit number must sit just before the closing parenthesis. Only PER and the
            // continuous modes publish START_RX; a single measurement leaves the button on START.
            switch (rxModeCombo.getValue()) {
                case RX_MODE_PER:
                    controller.start802154Rx(modelFx.getComPortSelected(), channel);
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());
                    break;
                case RX_MODE_LQI:
                    // In single-measurement mode the chart is created only when its series is not
                    // already this mode's, so repeated single shots keep the existing chart.
                    // Continuous mode always starts a fresh chart.
                    if (singleMeasCheckBox.isSelected()) {
                        // single measurement RX thread
                        if (!ieee802154PaneMainController.getSerieName().equals("LQI")){
                            // Display the LQI Chart
                            ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_LQI.name(), "Link Quality Indicator measurement");
                        }
                        controller.getLQI(modelFx.getComPortSelected(), channel);
                    } else {
                        // Display the LQI Chart
                        ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_LQI.name(), "Link Quality Indicator measurement");
                        controller.getLQIContinuous(modelFx.getComPortSelected(), channel);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());
                    }
                    break;
                case RX_MODE_ED:
                    if (singleMeasCheckBox.isSelected()) {
                        if (!ieee802154PaneMainController.getSerieName().equals("ED")){
                            ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_ED.name(), "Energy Detection measurement");
                        }
                        controller.getED(modelFx.getComPortSelected(), channel);
                    } else {
                        ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_ED.name(), "Energy Detection measurement");
                        controller.getEDContinuous(modelFx.getComPortSelected(), channel);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());
                    }
                    break;
                case RX_MODE_CCA:
                    if (singleMeasCheckBox.isSelected()) {
                        if (!ieee802154PaneMainController.getSerieName().equals("CCA")){
                            ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_CCA.name(), "Clear Channel Assessment measurement");
                        }
                        controller.getCCA(modelFx.getComPortSelected(), channel);
                    } else {
                        ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_CCA.name(), "Clear Channel Assessment measurement");
                        controller.getCCAContinuous(modelFx.getComPortSelected(), channel);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_RX.name());
                    }
                    break;

            }
        }
    }

    /**
     * Runs on every checkbox toggle but acts only when the box becomes checked, resetting the
     * chart for the current mode. PER has no case because the checkbox is hidden in that mode.
     */
    @FXML
    private void handleSingleMeasCheckBox(final ActionEvent event) {
        // checkbox exist in the Continuous modes
        // it needs to clear the previous chart and create a new one
        // because value are different.

        if (singleMeasCheckBox.isSelected()){
            switch (rxModeCombo.getValue()) {
                case RX_MODE_LQI:
                    ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_LQI.name(), "Link Quality Indicator measurement");
                    break;
                case RX_MODE_ED:
                    ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_ED.name(), "Energy Detection measurement");
                    break;
                case RX_MODE_CCA:
                    ieee802154PaneMainController.initiateChartOfReceiverTest(ModelAbstract.TestType.IEEE_802_15_4_CCA.name(), "Clear Channel Assessment measurement");
                    break;
            }
        }
    }

    /**
     * Called by the FXMLLoader during the constructor's load, before the rxModeCombo listener is
     * attached, so setting the default mode here does not run manageTestMode.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Add listener to manage the controls on each transition
        ModelFx.transitionPropty.addListener(transitionProptyListener);


        // Both combos get their first entry as prompt and value. Index 0 of RxModeTab is always
        // PER, so that default exists for every version.
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        rxFrequencyCombo.getItems().addAll(frequencies);
        rxFrequencyCombo.setPromptText(frequencies.get(defaultChannel));
        rxFrequencyCombo.setValue(frequencies.get(defaultChannel));
        backBtn.setDisable(false);
        startTestBtn.setDisable(false);

        // RX ModE combo
        RxModeTab rxMode = new RxModeTab();
        // Set the combo with the RX modes available
        rxModeCombo.getItems().addAll(rxMode);
        rxModeCombo.setPromptText((String) rxMode.get(defaultRXMode));
        rxModeCombo.setValue((String) rxMode.get(defaultRXMode));

        // single mode deactivated by default
        // Used for LQI and ED / CCA
        singleMeasCheckBox.setSelected(false);
        // The checkbox stays hidden until manageTestMode shows it for LQI, ED or CCA.
        singleMeasCheckBox.setVisible(false);
    }

    /**
     * Wrapped in runLater so the controls are only touched on the FX application thread, whatever
     * thread set the transition.
     */
    private void manageControls(ModelAbstract.enumTransitions transition) {
        Platform.runLater(() -> {
            switch (transition) {
                case START_RX:
                    startTestBtn.setText(BTN_STOP_RX);
                    backBtn.setVisible(false);
                    // reset value of the label
                    resetField();

                    // unlock the UI
                    lockUi(false);

                    // The panel is disabled to freeze channel and mode during a test, then the
                    // start button alone is re-enabled so it can act as STOP.
                    disablePanel(true);
                    startTestBtn.setDisable(false);

                    // Publishing NEXT_MEAS re-enters this method through the transition listener;
                    // there is no case for it here, so it falls to the default log.
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.NEXT_MEAS.name());
                    LOGGER.info("802154 Receiver started");
                    break;
                case STOP_RX:
                    startTestBtn.setText(BTN_START_RX);
                    backBtn.setVisible(true);

                    disablePanel(false);

                    //unlock for the next test
                    lockUi(false);
                    LOGGER.info("802154 Receiver stopped");
                    break;
                case OPEN_DUT:
                    // unlock for the test to not forget to release it
                    lockUi(false);

                    // enable panel
                    disablePanel(false);

                    LOGGER.info("802154 DUT opened");
                    break;
                // Besides disabling the panel, CLOSE_DUT unchecks and hides the single-measurement
                // checkbox and restores the START label, so the next opened device starts from the
                // idle layout.
                case CLOSE_DUT:
                    // unlock for the test to not forget to release it
                    lockUi(false);

                    // disable panel
                    disablePanel(true);

                    startTestBtn.setText(BTN_START_RX);
                    backBtn.setVisible(true);
                    singleMeasCheckBox.setSelected(false);
                    singleMeasCheckBox.setVisible(false);

                    LOGGER.info("802154 DUT closed");
                    break;
                default:
                    LOGGER.info("Unknow transition in this open thread fxmlcontroller");
                    break;
            }
        });

    }

    /**
     * Fires when newMeasPropty changes and copies each entry of the model's last measurement into
     * the mode-selection pane. The counter key is skipped, and any key without a UI field is only
     * logged.
     */
    private ChangeListener<Number> newMeasProptyListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

            for (ModelAbstract.enumSetValue key: modelFx.getlastMeasurement().keySet()) {
                switch (key){
                    case MDL_SET_NEW_MEAS_NB:
                        // ignore this key
                        break;
                    case MDL_SET_NB_802154_RX_PACKETS:
                        ieee802154PaneMainController.setPacketNb(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_RSSI_802154:
                        ieee802154PaneMainController.setRssi(modelFx.getlastMeasurement().get(key));
                        break;
                    case MDL_SET_LQI_802154:
                        ieee802154PaneMainController.setLqiLastFrame(modelFx.getlastMeasurement().get(key));
                        break;
                    default:
                        LOGGER.info("TexField not managed in the UI:"+key.name());
                        break;
                }
            }
        }
    };



    /**
     * Sets the channel, mode, start button and checkbox together; callers that need the start
     * button during a test re-enable it afterwards.
     */
    private void disablePanel(boolean disable){
        rxFrequencyCombo.setDisable(disable);
        startTestBtn.setDisable(disable);
        rxModeCombo.setDisable(disable);
        singleMeasCheckBox.setDisable(disable);
    }

    /**
     * Clears the three displayed result values held in the shared model before a new run.
     */
    private void resetField() {
        ModelFx.lqi802154ValuePropty.setValue("");
        ModelFx.nb802154ReceivedPacketPropty.setValue("");
        ModelFx.rssi802154ValuePropty.setValue("");
    }
    /**
     * Routes every change of the shared transition string to manageControls. The string must name
     * an enumTransitions constant, or valueOf throws.
     */
    private ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };


    /**
     * Ordered list of offered RX modes, built from modelFx's version when it is created: PER
     * always sits at index 0, and the other three are added only when the version differs from the
     * exact 1.0 string. It is a raw ArrayList, hence the String casts where items are read.
     */
    private class RxModeTab extends  ArrayList{
        public RxModeTab(){
            add(0, RX_MODE_PER);
            if (!modelFx.getVersions().equals("PHY CLI version : 1.0")) {
                // Add the other mode for higher versions
                add(1, RX_MODE_LQI);
                add(2, RX_MODE_ED);
                add(3, RX_MODE_CCA);
            }
        }
    }

    /**
     * Each of these checks compares the current combo selection with one mode label.
     */
    @Override
    public Boolean isPER() {
        return rxModeCombo.getValue().equals(RX_MODE_PER);
    }
    @Override
    public Boolean isLQI() {
        return rxModeCombo.getValue().equals(RX_MODE_LQI);
    }
    @Override
    public Boolean isED() {
        return rxModeCombo.getValue().equals(RX_MODE_ED);
    }
    @Override
    public Boolean isCCA() {
        return rxModeCombo.getValue().equals(RX_MODE_CCA);
    }

    /**
     * Reacts to a mode choice on the FX thread. PER hides the single-measurement checkbox and the
     * others show it. Each publishes its *_TEST transition, which manageControls sends to its
     * default branch.
     */
    private ChangeListener<String> manageTestMode = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            Platform.runLater(() -> {
                switch (newValue) {
                    case RX_MODE_PER:
                        singleMeasCheckBox.setVisible(false);
                        startTestBtn.setDisable(false);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.PER_TEST.name());
                        break;

                    case RX_MODE_LQI:
                        singleMeasCheckBox.setVisible(true);
                        startTestBtn.setDisable(false);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.LQI_TEST.name());
                        break;

                    case RX_MODE_ED:
                        singleMeasCheckBox.setVisible(true);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.ED_TEST.name());
                        startTestBtn.setDisable(false);
                        break;

                    case RX_MODE_CCA:
                        singleMeasCheckBox.setVisible(true);
                        startTestBtn.setDisable(false);
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CCA_TEST.name());
                        break;

                    default: LOGGER.warn("RX Mode value value not supported");
                        break;
                }
            });

        }
    };

    /**
     * When the device version changes, the mode list is rebuilt on the calling thread and swapped
     * into the combo on the FX thread.
     */
    ChangeListener<String> versionListener = new ChangeListener<String> (){
        @Override
        public void changed(ObservableValue<? extends String> obs, String oldValue, String newValue){
            // Remove the listener and set it again
            // Re-build the list depending of the version
            RxModeTab rxMode = new RxModeTab();

            Platform.runLater(() -> {
                // manageTestMode is detached while the items are cleared so the transient null
                // selection never reaches its switch, which would throw on a null string. It is
                // re-attached before a mode is set again.
                rxModeCombo.getSelectionModel().selectedItemProperty().removeListener(manageTestMode);

                String valueSelected = rxModeCombo.getValue();

                rxModeCombo.getItems().clear();
                rxModeCombo.getItems().addAll(rxMode);

                rxModeCombo.getSelectionModel().selectedItemProperty().addListener(manageTestMode);

                // The previous mode is kept if the new version still offers it; otherwise the
                // combo falls back to PER. For example, LQI is selected and a 1.0 device then
                // reports, which gives PER.
                if (rxMode.contains(valueSelected)) {
                    rxModeCombo.setPromptText(valueSelected);
                    rxModeCombo.setValue(valueSelected);
                } else {
                    rxModeCombo.setPromptText((String) rxMode.get(defaultRXMode));
                    rxModeCombo.setValue((String) rxMode.get(defaultRXMode));
                }
            });
        }
    };

    /**
     * The ModelFx properties are static and shared by class, so without this call a discarded pane
     * would keep reacting to transitions, versions and measurements.
     */
    @Override
    public void removeListeners(){
        // Remove the listeners registered by this pane
        ModelFx.transitionPropty.removeListener(transitionProptyListener);

        rxModeCombo.getSelectionModel().selectedItemProperty().removeListener(manageTestMode);
        ModelFx.versionOfDevicePropty.removeListener(versionListener);
        ModelFx.newMeasPropty.removeListener(newMeasProptyListener);
    }
}
