/*
 * Drives the three steps of the packet error rate test pane and the test run itself, talking to
 * the rest of the program through static ModelFx properties. The constructor loads the FXML with
 * this object as root and controller, which injects the fields and runs initialize, where the
 * transition and error listeners are registered. Button handlers call the Controller and publish
 * transitions on ModelFx.transitionPropty; the transition listener then sets the controls in
 * manageControls on the FX thread. A test run adds measurement listeners that endOfTest removes
 * again, and testRunning and reportRecording carry the run's state between these methods.
 * removeListeners detaches every listener this pane can hold.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pane for the IEEE 802.15.4 Packet Error Rate test: the DUT receives what a tester board sends.
 * The steps are: connect the tester, configure it (power, frame, number of frames), configure the
 * DUT (one channel or several, single or continuous measurement, CSV report), then run the test.
 * The results are shown by the mode selection pane: values, chart and large display.
 */
public class Ieee802154PaneAdvController extends Ieee802154Pane implements Initializable {

    private static final Logger LOGGER = LogManager.getLogger(Ieee802154PaneAdvController.class.getName());

    @FXML
    private Label mainLabel;
    @FXML
    private Group backBtn;
    // Connect tester
    @FXML
    private VBox connectTesterBox;
    @FXML
    private ComboBox<String> testerPortCombo;
    @FXML
    private Button testerConnectBtn;
    @FXML
    private Button configureTesterBtn;
    // Configure tester
    @FXML
    private VBox configureTesterBox;
    @FXML
    private ComboBox<String> powerCombo;
    @FXML
    private TextField frameTextField;
    @FXML
    private TextField nbFrameTextField;
    // Configure DUT
    @FXML
    private VBox configureDutBox;
    @FXML
    private CheckBox multiChannelCheckBox;
    @FXML
    private ComboBox<String> channelCombo;
    @FXML
    private ListView<String> channelListView;
    @FXML
    private CheckBox continuousCheckBox;
    @FXML
    private CheckBox reportCheckBox;
    @FXML
    private Button startTestBtn;

    /**
     * Selection pane that owns the result displays, chart, report file and breadcrumbs this pane
     * updates.
     */
    private final Ieee802154PaneModeSelectionController ieee802154PaneMainController;
    private final Controller controller;
    private final ModelFx modelFx;
    /**
     * True from handleStartTestBtn until endOfTest; it makes a second press of the Start button
     * stop the run, and lets a lost DUT or tester stop it.
     */
    private boolean testRunning = false;
    /**
     * True only when the report box was ticked and recordRFReport(true) returned true, so
     * endOfTest closes only a report that was opened.
     */
    private boolean reportRecording = false;

    /**
     * The power range gives 27 choices, from "-20" to "6", filled in by initialize.
     */
    private static final int MIN_POWER = -20;
    private static final int MAX_POWER = 6;
    private static final String DEFAULT_POWER = "0";
    private static final String CHART_TITLE = "Packet Error Rate measurement";

    public Ieee802154PaneAdvController(final Controller mainController, ModelFx model,
            final Ieee802154PaneModeSelectionController paneSelection) {
        super();

        controller = mainController;
        ieee802154PaneMainController = paneSelection;
        this.modelFx = model;

        // Loading with this object as root and controller fills the @FXML fields and calls
        // initialize before load() returns.
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Ieee802154PaneAdv.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        // Pins the pane to all four edges of a parent AnchorPane so it fills it.
        AnchorPane.setBottomAnchor(this, 0.0);
        AnchorPane.setTopAnchor(this, 0.0);
        AnchorPane.setRightAnchor(this, 0.0);
        AnchorPane.setLeftAnchor(this, 0.0);

        try {
            fxmlLoader.load();
            // Handlers are set after load because backBtn is injected by it; if loading fails they
            // are not set. The back click is ignored while the tester is open.
            backBtn.setOnMouseClicked(event -> {
                // the tester is disconnected first
                if (!modelFx.isTesterOpenned()) {
                    paneSelection.handleChangeTestMode(event);
                }
            });
            backBtn.setOnMouseEntered(event -> paneSelection.showHandCursor(event));
            backBtn.setOnMouseExited(event -> paneSelection.showDefaultCursor(event));
        } catch (IOException exception) {
            // On failure the @FXML fields stay null and initialize has not run.
            LOGGER.error("Could not Load Ieee802154PaneAdv.fxml file" + exception);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These properties are static and shared, so the listeners stay registered until
        // removeListeners is called.
        ModelFx.transitionPropty.addListener(transitionProptyListener);
        ModelFx.errorValuePropty.addListener(errorListener);

        for (int power = MIN_POWER; power <= MAX_POWER; power++) {
            powerCombo.getItems().add(Integer.toString(power));
        }
        // Default power must be one of the strings added above for the combo to show it selected.
        powerCombo.setValue(DEFAULT_POWER);
        // The combo and the list get the same entries, so a selection index maps to a channel
        // through Ieee802154Frequency.getChannelOfIndex.
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        channelCombo.getItems().addAll(frequencies);
        channelCombo.setValue(frequencies.get(0));
        channelListView.getItems().addAll(frequencies);
        channelListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // In multi-channel mode every channel is measured unless the user deselects some.
        channelListView.getSelectionModel().selectAll();
        // Binding managed to visible makes the hidden one of the combo and the list take no layout
        // space, so they share the same place.
        channelListView.managedProperty().bind(channelListView.visibleProperty());
        channelCombo.managedProperty().bind(channelCombo.visibleProperty());
        // The connect button is usable only while a port is selected.
        testerPortCombo.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> testerConnectBtn.setDisable(newValue == null));
        // Called with no event to apply the checkbox's initial state to the channel controls.
        handleMultiChannelCheckBox(null);
        goBack(Ieee802154PaneModeSelectionController.PANE_CONNECT_TESTER);
    }

    /**
     * Shows the step of this name, with its breadcrumbs.
     */
    public void goBack(String paneName) {
        // At most one step box is visible; a name matching none of the three constants hides them
        // all.
        connectTesterBox.setVisible(Ieee802154PaneModeSelectionController.PANE_CONNECT_TESTER.equals(paneName));
        configureTesterBox.setVisible(Ieee802154PaneModeSelectionController.PANE_CONFIGURE_TESTER.equals(paneName));
        configureDutBox.setVisible(Ieee802154PaneModeSelectionController.PANE_CONFIGURE_DUT.equals(paneName));
        mainLabel.setText(paneName);
        switch (paneName) {
            case Ieee802154PaneModeSelectionController.PANE_CONFIGURE_TESTER:
                ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(false);
                ieee802154PaneMainController.setRfTestBreadcrumbsTesterLabel(true);
                break;
            // The DUT step leaves the tester breadcrumb as it was.
            case Ieee802154PaneModeSelectionController.PANE_CONFIGURE_DUT:
                ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(true);
                break;
            default:
                ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(false);
                ieee802154PaneMainController.setRfTestBreadcrumbsTesterLabel(false);
                break;
        }
    }

    /**
     * Lists the free ports, as the port list of the main window does.
     */
    @FXML
    private void handleTesterPortsCombo(MouseEvent event) {
        // Ports are not listed again while the tester is open, since the combo is then disabled.
        if (!modelFx.isTesterOpenned()) {
            controller.getComPorts();
            // A StringProperty reports a change only when the value differs, so resetting it to
            // "-" lets a port list equal to the last one still reach the listener.
            ModelFx.comPortsPropty.set("-");
            ModelFx.comPortsPropty.addListener(portListListener);
        }
    }

    private final ChangeListener<String> portListListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // One-shot: it removes itself so only the answer to this request fills the combo. An
            // empty string gives no ports; "COM3;COM5" gives two.
            ModelFx.comPortsPropty.removeListener(this);
            populateDeviceList(newValue.isEmpty() ? new String[0] : newValue.split(";"));
        }
    };

    /**
     * Fills the tester port list; null empties it.
     */
    @Override
    public void populateDeviceList(String[] listOfCOM) {
        // Queued on the FX thread because the port list can arrive from another thread.
        Platform.runLater(() -> {
            // Hiding then showing redraws the popup with the new row count; it is reopened only if
            // the combo still has focus.
            testerPortCombo.hide();
            testerPortCombo.getItems().clear();
            if (listOfCOM != null) {
                testerPortCombo.getItems().addAll(listOfCOM);
            }
            testerPortCombo.setVisibleRowCount(testerPortCombo.getItems().size());
            if (testerPortCombo.isFocused()) {
                testerPortCombo.show();
            }
        });
    }

    @FXML
    private void handleTesterConnectBtn(ActionEvent event) {
        // The same button connects and disconnects, depending on whether the tester is open.
        if (modelFx.isTesterOpenned()) {
            controller.closeComPort(modelFx.getTesterComPort());
        } else if (testerPortCombo.getValue() != null) {
            // Disabled until the outcome: the OPEN_TESTER transition or the tester-open error
            // enables it again.
            testerConnectBtn.setDisable(true);
            // The port is stored before opening so the error listener can clear it and
            // testerOpenError can close it.
            modelFx.setTesterComPort(testerPortCombo.getValue());
            controller.openComPort(testerPortCombo.getValue(), ModelAbstract.CMD_PARAM_RF_MODE_802154,
                    ModelAbstract.CMD_PARAM_DEVICE_ROLE_TESTER);
        }
    }

    @FXML
    private void handleConfigureTesterBtn(ActionEvent event) {
        // The step is shown first, then the transition is published for every listener of
        // transitionPropty.
        goBack(Ieee802154PaneModeSelectionController.PANE_CONFIGURE_TESTER);
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_TESTER.name());
    }

    @FXML
    private void handleConfigureDutBtn(ActionEvent event) {
        goBack(Ieee802154PaneModeSelectionController.PANE_CONFIGURE_DUT);
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CONFIGURE_DUT.name());
    }

    /**
     * Several channels are measured once each, one after the other; one channel can be measured
     * once or continuously.
     */
    @FXML
    private void handleMultiChannelCheckBox(ActionEvent event) {
        // Ticking multi-channel clears and disables the continuous box, so a multi-channel run
        // measures each channel once.
        boolean multi = multiChannelCheckBox.isSelected();
        channelListView.setVisible(multi);
        channelCombo.setVisible(!multi);
        continuousCheckBox.setDisable(multi);
        if (multi) {
            continuousCheckBox.setSelected(false);
        }
    }

    public boolean isMultiChannelSelected() {
        return multiChannelCheckBox.isSelected();
    }

    @FXML
    private void handleStartTestBtn(ActionEvent event) {
        if (testRunning) {
            // The measurement under way ends first; the end of measurement then ends the test.
            controller.interruptionTest();
            startTestBtn.setDisable(true);
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.BEING_STOPPING_TEST.name());
            return;
        }
        List<Integer> channels = new ArrayList<>();
        if (multiChannelCheckBox.isSelected()) {
            // Selected list indices become channel numbers, sorted ascending; with none selected
            // the test does not start and nothing changes.
            for (int index : channelListView.getSelectionModel().getSelectedIndices()) {
                channels.add(Ieee802154Frequency.getChannelOfIndex(index));
            }
            channels.sort(null);
            if (channels.isEmpty()) {
                return;
            }
        } else {
            // Single-channel mode uses the channel at the combo's selected index.
            channels.add(Ieee802154Frequency.getChannelOfIndex(channelCombo.getSelectionModel().getSelectedIndex()));
        }
        // A number of frames that is empty or not an integer throws NumberFormatException here,
        // before any listener is added or state changed.
        int power = Integer.parseInt(powerCombo.getValue());
        int nbFrame = Integer.parseInt(nbFrameTextField.getText().trim());
        String frame = frameTextField.getText().trim();

        // The && short-circuits, so recordRFReport(true) is called only when the report box is
        // ticked.
        reportRecording = reportCheckBox.isSelected() && ieee802154PaneMainController.recordRFReport(true);
        ieee802154PaneMainController.initiateChart(CHART_TITLE);
        ieee802154PaneMainController.setLargeDisplayButtonVisible(true);
        // Listeners are added before the test starts so no measurement or end event is missed;
        // endOfTest removes them.
        ModelFx.newMeasPropty.addListener(newMeasProptyListener);
        ModelFx.endOfMeasPropty.addListener(endOfMeasListener);
        testRunning = true;
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.START_ADV_TEST.name());

        String dutPort = modelFx.getComPortSelected();
        String testerPort = modelFx.getTesterComPort();
        // Multi-channel or continuous runs go through the continuous call with the whole sorted
        // list; a single measurement uses only the first channel.
        if (multiChannelCheckBox.isSelected() || continuousCheckBox.isSelected()) {
            // The report is written at the end, so the file is not handed to the sequencer.
            controller.start802154PERTestContinuous(dutPort, testerPort, channels, power, nbFrame, frame,
                    multiChannelCheckBox.isSelected(), null, "");
        } else {
            controller.start802154PERTestSingle(dutPort, testerPort, channels.get(0), channels.get(0), power,
                    nbFrame, frame, "");
        }
    }

    /**
     * Each measurement is passed to the selection pane's displays.
     */
    private final ChangeListener<Number> newMeasProptyListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Each value is forwarded only when present, so a measurement holding some of the keys
            // updates only those displays.
            Map<ModelAbstract.enumSetValue, String> meas = modelFx.getlastMeasurement();
            if (meas.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST) != null) {
                ieee802154PaneMainController.setChannelUnderTest(meas.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST));
            }
            if (meas.get(ModelAbstract.enumSetValue.MDL_SET_NB_802154_RX_PACKETS) != null) {
                ieee802154PaneMainController.setPacketNb(meas.get(ModelAbstract.enumSetValue.MDL_SET_NB_802154_RX_PACKETS));
            }
            if (meas.get(ModelAbstract.enumSetValue.MDL_SET_802154_PER) != null) {
                ieee802154PaneMainController.setPER(meas.get(ModelAbstract.enumSetValue.MDL_SET_802154_PER));
            }
            if (meas.get(ModelAbstract.enumSetValue.MDL_SET_RSSI_802154) != null) {
                ieee802154PaneMainController.setRssi(meas.get(ModelAbstract.enumSetValue.MDL_SET_RSSI_802154));
            }
            if (meas.get(ModelAbstract.enumSetValue.MDL_SET_LQI_802154) != null) {
                ieee802154PaneMainController.setLqiLastFrame(meas.get(ModelAbstract.enumSetValue.MDL_SET_LQI_802154));
            }
        }
    };

    private final ChangeListener<Number> endOfMeasListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // The end of measurement also ends the test, including after a stop asked by the Start
            // button.
            endOfTest();
        }
    };

    /**
     * Ends the test on the screen and saves the report, if one is recorded.
     */
    private void endOfTest() {
        // Listeners are removed first so no late measurement reaches the displays after the run
        // ends.
        ModelFx.newMeasPropty.removeListener(newMeasProptyListener);
        ModelFx.endOfMeasPropty.removeListener(endOfMeasListener);
        if (reportRecording) {
            ieee802154PaneMainController.recordRFReport(false);
            reportRecording = false;
        }
        testRunning = false;
        // STOP_ADV_TEST lets manageControls restore the panel and the Start button text.
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.STOP_ADV_TEST.name());
    }

    /**
     * A tester that fails to open leaves the first step as it was.
     */
    private final ChangeListener<Number> errorListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Only a failed tester open is handled: the stored port is cleared and the connect
            // button, disabled at the connect request, is enabled again if a port is selected.
            if (ModelAbstract.enumErrId.getErr(newValue.intValue()) == ModelAbstract.enumErrId.MDL_ERROR_OPEN_TESTER_COM_PORT) {
                modelFx.setTesterComPort("");
                testerConnectBtn.setDisable(testerPortCombo.getValue() == null);
            }
        }
    };

    private void manageControls(ModelAbstract.enumTransitions transition) {
        // Queued on the FX thread because transitions may be published from other threads.
        Platform.runLater(() -> {
            switch (transition) {
                case OPEN_TESTER:
                    testerConnectBtn.setText(Ieee802154PaneModeSelectionController.BTN_DISCONNECT);
                    testerConnectBtn.setDisable(false);
                    testerPortCombo.setDisable(true);
                    configureTesterBtn.setDisable(false);
                    break;
                case CLOSE_TESTER:
                    // Losing the tester or the DUT during a run stops it at once before the
                    // controls are reset.
                    if (testRunning) {
                        stopMeasurement();
                    }
                    testerConnectBtn.setText(Ieee802154PaneModeSelectionController.BTN_CONNECT);
                    testerConnectBtn.setDisable(testerPortCombo.getValue() == null);
                    testerPortCombo.setDisable(false);
                    configureTesterBtn.setDisable(true);
                    goBack(Ieee802154PaneModeSelectionController.PANE_CONNECT_TESTER);
                    break;
                case CLOSE_DUT:
                    if (testRunning) {
                        stopMeasurement();
                    }
                    startTestBtn.setDisable(true);
                    break;
                case OPEN_DUT:
                    startTestBtn.setDisable(false);
                    break;
                case START_ADV_TEST:
                    startTestBtn.setText(Ieee802154PaneModeSelectionController.BTN_STOP_TEST);
                    // The panel and breadcrumbs are locked for the run, leaving only the Start
                    // button, now labelled stop, active.
                    disablePanel(true);
                    ieee802154PaneMainController.setBreadcrumbs(false);
                    break;
                case STOP_ADV_TEST:
                    startTestBtn.setText(Ieee802154PaneModeSelectionController.BTN_START_TEST);
                    // Start is enabled again only if the DUT is still open.
                    startTestBtn.setDisable(!modelFx.isDutOpenned());
                    disablePanel(false);
                    ieee802154PaneMainController.setBreadcrumbs(true);
                    ieee802154PaneMainController.setRfTestBreadcrumbsDutLabel(true);
                    break;
                default:
                    break;
            }
        });
    }

    private final ChangeListener<String> transitionProptyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // valueOf throws IllegalArgumentException for a name outside enumTransitions; known
            // transitions not handled in manageControls fall to its default case.
            manageControls(ModelAbstract.enumTransitions.valueOf(newValue));
        }
    };

    private void disablePanel(boolean disable) {
        backBtn.setDisable(disable);
        testerConnectBtn.setDisable(disable);
        multiChannelCheckBox.setDisable(disable);
        channelCombo.setDisable(disable);
        channelListView.setDisable(disable);
        // The continuous box stays disabled while multi-channel is ticked, even when the panel is
        // enabled again.
        continuousCheckBox.setDisable(disable || multiChannelCheckBox.isSelected());
        reportCheckBox.setDisable(disable);
    }

    /**
     * Stops the test at once (the DUT or the tester was lost).
     */
    @Override
    public void stopMeasurement() {
        // Unlike the Start button, which waits for the end of measurement, this ends the test
        // immediately after asking for the interruption.
        if (testRunning) {
            controller.interruptionTest();
            endOfTest();
        }
    }

    /**
     * The tester stopped answering: its port is closed.
     */
    @Override
    public void testerOpenError() {
        // The CLOSE_TESTER transition resets the tester controls and returns to the connect step.
        controller.closeComPort(modelFx.getTesterComPort());
        ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CLOSE_TESTER.name());
    }

    @Override
    public String getNameOfTesterComPort() {
        return modelFx.getTesterComPort();
    }

    @Override
    public void removeListeners() {
        // Removing a listener that is not registered has no effect, so this works whether or not a
        // test or port request is under way.
        ModelFx.transitionPropty.removeListener(transitionProptyListener);
        ModelFx.errorValuePropty.removeListener(errorListener);
        ModelFx.newMeasPropty.removeListener(newMeasProptyListener);
        ModelFx.endOfMeasPropty.removeListener(endOfMeasListener);
        ModelFx.comPortsPropty.removeListener(portListListener);
    }
}
