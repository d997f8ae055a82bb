/*
 * Runs the IEEE 802.15.4 transmitter form: the constructor loads the FXML with this pane as root
 * and controller, and initialize fills the channel, power and mode choices and registers listeners
 * on shared static ModelFx properties. Pressing the toggle either stops a running test or sends
 * the start command through the Controller and publishes START_TX on the transition property.
 * manageControls applies each transition to the form on the JavaFX thread. In frame mode a
 * one-shot listener on the test-terminated counter waits for the burst to end, writes its count to
 * the selection pane and publishes STOP_TX, and the error listener does the same when a start or
 * stop fails.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pane for the IEEE 802.15.4 transmitter tests: a burst of frames, a continuous modulated
 * carrier (alternate mode) or a continuous wave, on one channel at one power level. A burst ends
 * by itself and its counts are shown; the continuous modes run until stopped.
 */
public class Ieee802154PaneTransmitterController extends Ieee802154Pane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneTransmitterController.class
            .getName());

    @FXML
    private Label mainLabel;
    @FXML
    private Group backBtn;
    @FXML
    private ComboBox<String> txFrequencyCombo;
    @FXML
    private ComboBox<String> txPowerCombo;
    @FXML
    private ComboBox<String> txModeCombo;
    @FXML
    private Label frameLabel;
    @FXML
    private TextField frameTextField;
    @FXML
    private Label nbFrameLabel;
    @FXML
    private TextField nbFrameTextField;
    @FXML
    private ToggleButton startTestBtn;

    /**
     * Selection pane that owns the test-mode switch and the result area: the back button calls it,
     * and burst results and failures are written to it.
     */
    private final Ieee802154PaneModeSelectionController ieee802154PaneMainController;
    private final Controller controller;
    private final ModelFx modelFx;

    /**
     * The toggle's text doubles as the running state: STOP TX means a test was started and not yet
     * stopped, and handleStartTestBtn, errorListener, manageControls and stopMeasurement all test
     * the text instead of a flag.
     */
    private static final String BTN_START_TX = "START TX";
    private static final String BTN_STOP_TX = "STOP TX";

    /**
     * These strings are both the mode combo's items and the keys of the switches in manageTxMode
     * and handleStartTestBtn; a value matching neither of the other two falls to frame mode there.
     */
    private static final String TX_MODE_FRAME = "Frames";
    private static final String TX_MODE_ALTERNATE = "Alternate (modulated carrier)";
    private static final String TX_MODE_CONTINUOUS = "Continuous wave";

    /**
     * The power choices are every whole dBm from -20 to 6 inclusive, 27 items, kept as strings so
     * that handleStartTestBtn can parse them back.
     */
    private static final int MIN_POWER = -20;
    private static final int MAX_POWER = 6;
    private static final String DEFAULT_POWER = "0";

    public Ieee802154PaneTransmitterController(final Controller mainController,
            final Ieee802154PaneModeSelectionController paneSelection, ModelFx model) {
        super();

        controller = mainController;
        ieee802154PaneMainController = paneSelection;
        this.modelFx = model;

        // With this pane as both root and controller, load() injects the @FXML fields and calls
        // initialize before it returns.
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154PaneTransmitter.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        // Anchoring all four sides at 0 makes the pane fill the AnchorPane it is placed in.
        AnchorPane.setBottomAnchor(this, 0.0);
        AnchorPane.setTopAnchor(this, 0.0);
        AnchorPane.setRightAnchor(this, 0.0);
        AnchorPane.setLeftAnchor(this, 0.0);

        try {
            fxmlLoader.load();
            // The back-button handlers can only be set once load() has injected backBtn; a failed
            // load skips them.
            backBtn.setOnMouseClicked(event -> paneSelection.handleChangeTestMode(event));
            backBtn.setOnMouseEntered(event -> paneSelection.showHandCursor(event));
            backBtn.setOnMouseExited(event -> paneSelection.showDefaultCursor(event));
        } catch (IOException exception) {
            LOGGER.error("Could not Load Ieee802154PaneTransmitter.fxml file" + exception);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These properties are static and shared by every screen, so these listeners stay
        // registered until removeListeners is called.
        ModelFx.transitionPropty.addListener(transitionProptyListener);
        ModelFx.errorValuePropty.addListener(errorListener);

        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        // The combo index, not the displayed text, is later turned into a channel by
        // getChannelOfIndex, so the items must keep the order of Ieee802154Frequency.
        txFrequencyCombo.getItems().addAll(frequencies);
        txFrequencyCombo.setValue(frequencies.get(0));
        for (int power = MIN_POWER; power <= MAX_POWER; power++) {
            txPowerCombo.getItems().add(Integer.toString(power));
        }
        txPowerCombo.setValue(DEFAULT_POWER);
        txModeCombo.getItems().addAll(TX_MODE_FRAME, TX_MODE_ALTERNATE, TX_MODE_CONTINUOUS);
        txModeCombo.setValue(TX_MODE_FRAME);
        // Added after the initial setValue, so filling the form publishes no mode transition.
        txModeCombo.getSelectionModel().selectedItemProperty().addListener(manageTxMode);
    }

    /**
     * Frame fields are shown in frame mode only, and the mode is published to the selection pane.
     */
    private final ChangeListener<String> manageTxMode = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // By now the combo value already equals newValue, so isFrameMode reflects the new
            // choice.
            frameLabel.setVisible(isFrameMode());
            frameTextField.setVisible(isFrameMode());
            nbFrameLabel.setVisible(isFrameMode());
            nbFrameTextField.setVisible(isFrameMode());
            switch (newValue) {
                case TX_MODE_ALTERNATE:
                    // Mode transitions reach manageControls through transitionProptyListener but
                    // fall into its default case, so they change nothing on this pane.
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.ALTERNATE_MODE.name());
                    break;
                case TX_MODE_CONTINUOUS:
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONTINUOUS_MODE.name());
                    break;
                default:
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.FRAME_MODE.name());
                    break;
            }
        }
    };

    @FXML
    private void handleStartTestBtn(final ActionEvent event) {
        // Pressed while a test runs, the toggle stops it instead of starting another.
        if (BTN_STOP_TX.equals(startTestBtn.getText())) {
            stopMeasurement();
            return;
        }
        int channel = Ieee802154Frequency.getChannelOfIndex(txFrequencyCombo.getSelectionModel().getSelectedIndex());
        // The power items are all integer strings, so this parse succeeds on any selectable value.
        int level = Integer.parseInt(txPowerCombo.getValue());
        switch (txModeCombo.getValue()) {
            case TX_MODE_ALTERNATE:
                controller.start802154TxContinuous(level, channel);
                break;
            case TX_MODE_CONTINUOUS:
                controller.start802154TxContinuousWave(level, channel);
                break;
            default:
                // A count after the frame makes one command send the whole burst; without one the
                // frame alone is sent once.
                ModelFx.testTerminatedPropty.addListener(txTerminatedListener);
                // Clears the previous burst's result before the new burst starts.
                ieee802154PaneMainController.setTXResult("");
                // Example: frame text "F1" with count "5" gives "F1 5"; with an empty count it
                // gives "F1 ", which the outer trim reduces to "F1".
                controller.start802154Tx(modelFx.getComPortSelected(), level, channel,
                        (frameTextField.getText().trim() + " " + nbFrameTextField.getText().trim()).trim());
                break;
        }
        // Published in every mode after the start command is issued; manageControls then locks the
        // form, and in frame mode the toggle too.
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_TX.name());
    }

    /**
     * End of a burst: its counts are summed up in the result area.
     */
    private final ChangeListener<Number> txTerminatedListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // The listener removes itself, so only the burst just started is reported; each burst
            // start adds it again.
            ModelFx.testTerminatedPropty.removeListener(this);
            ieee802154PaneMainController.setTXResult(ModelFx.nbOfTxPacket.get() + " frames sent on "
                    + txFrequencyCombo.getValue() + " at " + txPowerCombo.getValue() + " dBm");
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());
        }
    };

    /**
     * A transmission that fails to start or stop ends the test on the screen.
     */
    private final ChangeListener<Number> errorListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // The property holds the error's ordinal, which is turned back into its enum here.
            ModelAbstract.enumErrId err = ModelAbstract.enumErrId.getErr(newValue.intValue());
            if ((err == ModelAbstract.enumErrId.MDL_ERROR_START_TX || err == ModelAbstract.enumErrId.MDL_ERROR_STOP_TX)
                    && BTN_STOP_TX.equals(startTestBtn.getText())) {
                ModelFx.testTerminatedPropty.removeListener(txTerminatedListener);
                ieee802154PaneMainController.setTXResult("Transmission failed");
                ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());
            }
        }
    };

    private void manageControls(ModelAbstract.enumTransitions transition) {
        // Posted to the JavaFX thread because transitions may be set from another thread; posted
        // runnables run in the order they were posted.
        Platform.runLater(() -> {
            switch (transition) {
                case START_TX:
                    startTestBtn.setText(BTN_STOP_TX);
                    startTestBtn.setSelected(true);
                    // A burst cannot be stopped: it ends by itself.
                    startTestBtn.setDisable(isFrameMode());
                    backBtn.setVisible(false);
                    disablePanel(true);
                    // Clears the counts of the previous burst.
                    ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.NEXT_MEAS.name());
                    LOGGER.info("802154 Transmitter started");
                    break;
                case STOP_TX:
                    startTestBtn.setText(BTN_START_TX);
                    startTestBtn.setSelected(false);
                    startTestBtn.setDisable(false);
                    backBtn.setVisible(true);
                    disablePanel(false);
                    LOGGER.info("802154 Transmitter stopped");
                    break;
                case CLOSE_DUT:
                    // Removed first, so a termination arriving after the DUT closed writes no
                    // burst result.
                    ModelFx.testTerminatedPropty.removeListener(txTerminatedListener);
                    if (BTN_STOP_TX.equals(startTestBtn.getText())) {
                        // the test ends with the DUT
                        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());
                    }
                    startTestBtn.setText(BTN_START_TX);
                    startTestBtn.setSelected(false);
                    backBtn.setVisible(true);
                    disablePanel(true);
                    startTestBtn.setDisable(true);
                    break;
                case OPEN_DUT:
                    disablePanel(false);
                    startTestBtn.setDisable(false);
                    break;
                default:
                    break;
            }
        });
    }

    private final ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // valueOf throws for any string that is not a transition name; every value set in the
            // shown code comes from name().
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };

    /**
     * The start toggle and the back button are left to the callers, since their states differ
     * between START_TX and STOP_TX.
     */
    private void disablePanel(boolean disable) {
        txFrequencyCombo.setDisable(disable);
        txPowerCombo.setDisable(disable);
        txModeCombo.setDisable(disable);
        frameTextField.setDisable(disable);
        nbFrameTextField.setDisable(disable);
    }

    /**
     * Stops a continuous transmission; a burst, which cannot be stopped, ends on the screen only
     * (its parameter was refused).
     */
    @Override
    public void stopMeasurement() {
        if (BTN_STOP_TX.equals(startTestBtn.getText())) {
            // A burst cannot be stopped, so only its result listener is removed and no stop
            // command is sent.
            if (isFrameMode()) {
                ModelFx.testTerminatedPropty.removeListener(txTerminatedListener);
            } else {
                controller.stop802154Tx(modelFx.getComPortSelected());
            }
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_TX.name());
        }
    }

    @Override
    public Boolean isFrameMode() {
        return TX_MODE_FRAME.equals(txModeCombo.getValue());
    }

    @Override
    public void removeListeners() {
        // Each static property holds a reference to its listener, and through it to this pane,
        // until it is removed here.
        ModelFx.transitionPropty.removeListener(transitionProptyListener);
        ModelFx.errorValuePropty.removeListener(errorListener);
        ModelFx.testTerminatedPropty.removeListener(txTerminatedListener);
        txModeCombo.getSelectionModel().selectedItemProperty().removeListener(manageTxMode);
    }
}
