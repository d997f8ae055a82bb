/*
 * Stands between the generic model and the JavaFX screens. setValue splits the incoming ids: those
 * the GUI sets are forwarded at once to the model given by setModel, and all others go to
 * updateValue on the JavaFX thread, which writes them into static properties, counters and lists.
 * Several idioms make a repeated value visible to change listeners: incrementing counters, setting
 * null or "" first, and toggling a trailing "\r". Multi-part data, such as ACI log entries, ACI
 * command details, OpenThread command lists and parameters, arrives as a start marker followed by
 * fields that complete the last element, so the order of calls matters. Setters that forward to
 * the generic model need setModel to have run first.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Model;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GUI-side model. The values, errors and measurements that the generic Model pushes arrive here
 * and are turned, on the JavaFX thread, into the static properties the screens observe. The values
 * the screens set are passed on to the generic Model under the ids its setValue handles.
 */
public class ModelFx implements ModelAbstract {

    private static final Logger LOGGER = LogManager.getLogger(ModelFx.class.getName());

    // Connection and commands
    public static final StringProperty transitionPropty = new SimpleStringProperty(enumTransitions.INIT.name());
    /**
     * Holds the ordinal of the last error; JavaFX fires no change listener when the same value is
     * set again, so a second identical error in a row goes unseen.
     */
    public static final IntegerProperty errorValuePropty = new SimpleIntegerProperty(enumErrId.MDL_ERROR_NONE.ordinal());
    /** Counts the commands done, so it changes on each one. */
    public static final IntegerProperty cmdDonePropty = new SimpleIntegerProperty(0);
    /**
     * The port list string exactly as the generic model pushed it.
     */
    public static final StringProperty comPortsPropty = new SimpleStringProperty("");
    public static final StringProperty versionOfDevicePropty = new SimpleStringProperty("");
    public static final StringProperty SnifferPropty = new SimpleStringProperty("");
    /**
     * Name of the last ACI command appended to aciCommandList.
     */
    public static final StringProperty latestSupportedCmdPropty = new SimpleStringProperty("");
    public static final BooleanProperty resetCmdSelectAllCBPropty = new SimpleBooleanProperty(false);

    // Scripts
    public static final BooleanProperty continueScriptBtnStatusProperty = new SimpleBooleanProperty(false);
    public static final IntegerProperty scriptReadLinePropty = new SimpleIntegerProperty(0);

    // OTA
    public static final StringProperty otaConfigStatusPropty = new SimpleStringProperty("");
    /**
     * Carries the OTA device list, and after MDL_OTA_ABORTED the abort reason instead.
     */
    public static final StringProperty otaDevicesPropty = new SimpleStringProperty("");
    /**
     * Flash progress parsed as an integer from the pushed text.
     */
    public static final IntegerProperty otaFlashProgressPropty = new SimpleIntegerProperty(0);

    // 802.15.4 transmitter
    public static final StringProperty nbOfTxPacket = new SimpleStringProperty("");
    public static final StringProperty nbOfTxPacketFailed = new SimpleStringProperty("");
    public static final StringProperty nbOfCSMAFailed = new SimpleStringProperty("");
    public static final StringProperty nbOfTxPacketTimeout = new SimpleStringProperty("");
    public static final StringProperty lastTxResult = new SimpleStringProperty("");
    public static final StringProperty continuousModeState = new SimpleStringProperty("");
    public static final StringProperty result = new SimpleStringProperty("");
    /** Counts the frame transmissions that ended. */
    public static final IntegerProperty testTerminatedPropty = new SimpleIntegerProperty(0);

    // 802.15.4 receiver: "value-x" strings, x the number of the reading
    public static final StringProperty lqiProperty = new SimpleStringProperty("");
    public static final StringProperty edProperty = new SimpleStringProperty("");
    public static final StringProperty ccaProperty = new SimpleStringProperty("");
    /**
     * Each 802.15.4 command line received; a repeat differs from the previous value only by a
     * trailing "\r".
     */
    public static final StringProperty cmdLinePropty = new SimpleStringProperty("");
    /** Counts the measurements published, so it changes on each one. */
    public static final IntegerProperty newMeasPropty = new SimpleIntegerProperty(0);
    /** Counts the ends of measurement runs. */
    public static final IntegerProperty endOfMeasPropty = new SimpleIntegerProperty(0);
    public static final StringProperty lqi802154ValuePropty = new SimpleStringProperty("");
    public static final StringProperty nb802154ReceivedPacketPropty = new SimpleStringProperty("");
    public static final StringProperty rssi802154ValuePropty = new SimpleStringProperty("");

    // BLE mode: the results of the RF tests, commands, scripts, advertising, peer and beacons, as
    // (id, value) pairs; set back to null before each pair, so that a pair repeated is seen too.
    public static final ObjectProperty<Pair<enumSetValue, String>> bleValuePropty = new SimpleObjectProperty<>();
    /** ACI log entries: number, time, type, raw, COM port, then parameter, value, literal, info of each field. */
    public static final ObservableList<List<String>> aciLogList = FXCollections.observableArrayList();
    // OpenThread: console, command browser, scripts, explorer
    public static final StringProperty threadCmdResultPropty = new SimpleStringProperty("");
    /** Counts the command lines done (the board said Done or Error). */
    public static final IntegerProperty cmdLineExecutedPropty = new SimpleIntegerProperty(0);
    /** Counts the command lists received. */
    public static final IntegerProperty otCmdListPropty = new SimpleIntegerProperty(0);
    /** Counts the changes of the parameter list. */
    public static final IntegerProperty otCmdParamPropty = new SimpleIntegerProperty(0);
    /** Counts the script verdicts that could not be saved. */
    public static final IntegerProperty scriptSaveErrorPropty = new SimpleIntegerProperty(0);
    // Results set through "" first, so that the same result twice is seen twice.
    public static final StringProperty scriptVerdictPropty = new SimpleStringProperty("");
    /**
     * PAN id, channel and explorer results are all reset to "" before each new value.
     */
    public static final StringProperty panidResultPropty = new SimpleStringProperty("");
    public static final StringProperty channelResultPropty = new SimpleStringProperty("");
    public static final StringProperty explorerResultPropty = new SimpleStringProperty("");

    /**
     * Every ACI command name pushed by the device is appended here; nothing in this class clears
     * it.
     */
    public List<String> aciCommandList = new ArrayList<>();
    /**
     * Only AciCmdParam objects are ever added, which the cast in updateValue relies on.
     */
    private final List<CommandParamItf> cmdDetails = new ArrayList<>();
    private File scriptFile;

    /**
     * Null until setModel runs; every forwarding setter and the GUI ids in setValue dereference
     * it.
     */
    private ModelAbstract model;
    private String comPortSelected;
    private String comPortHighLightValue;
    private String testerComPort = "";
    /**
     * Last DUT version pushed; empty once the DUT has closed.
     */
    private String versions = "";
    /**
     * Kept in step with the transitions by the constructor's listener, not set directly by
     * updateValue.
     */
    private boolean dutOpenned = false;
    private boolean testerOpenned = false;
    /**
     * Shared by the LQI, ED and CCA readings and incremented for each one, so consecutive readings
     * always produce different strings: a value "40" read twice gives "40-1" and then "40-2".
     */
    private static int readingNb = 0;
    /**
     * Replaced, not mutated, with each PER measurement.
     */
    private Map<ModelAbstract.enumSetValue, String> lastMeasurement = new HashMap<>();
    private final List<Pair<Integer, String>> scriptLines = new ArrayList<>();
    /**
     * The OTA file chooser starts in the user's home directory until another path is set.
     */
    private String otaImagePath = System.getProperty("user.home");
    /**
     * Filled between a "" marker and the "last command sent" marker; see MDL_SET_OT_CMD.
     */
    private final List<String> otCmdList = new ArrayList<>();
    private final List<OtCmdParam> otCmdParams = new ArrayList<>();
    private String otCmdName = "";
    private boolean otCmdHasGetter = false;
    private String otCmdInfo = "";

    /**
     * The DUT and tester states follow the port transitions, whoever sets them.
     */
    public ModelFx() {
        // Each ModelFx instance adds its own listener to the static property; the listener runs on
        // whichever thread sets the transition.
        transitionPropty.addListener((observable, oldValue, newValue) -> {
            // valueOf throws for a string that is not a transition name.
            switch (enumTransitions.valueOf(newValue)) {
                case OPEN_DUT:
                    dutOpenned = true;
                    break;
                case CLOSE_DUT:
                case INIT:
                    dutOpenned = false;
                    break;
                case OPEN_TESTER:
                    testerOpenned = true;
                    break;
                case CLOSE_TESTER:
                    testerOpenned = false;
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Runs the update at once on the JavaFX thread, else posts it there.
     */
    private static void onFxThread(Runnable update) {
        // Running immediately when already on the JavaFX thread keeps updates in call order, with
        // no extra trip through the event queue.
        if (Platform.isFxApplicationThread()) {
            update.run();
        } else {
            Platform.runLater(update);
        }
    }

    @Override
    public void setValue(enumSetValue setValueType, String newValue) {
        // Forwarded ids run on the caller's thread and skip the JavaFX properties entirely.
        switch (setValueType) {
            // set by the GUI, for the generic model
            case MDL_SET_MODE:
            case MDL_SELECTED_ACI_CMD:
            case MDL_SET_SCRIPT_PATH:
            case MDL_SET_SCRIPT_REGISTERING:
            case MDL_SET_SCRIPT_PAUSE_VALUE:
            case MDL_SET_SCRIPT_STARTED:
            case MDL_SET_SCRIPT_STOPPED:
            case MDL_SET_SCRIPT_SAVE_VERDICT:
            case MDL_SET_SCRIPT_VERDICT_ENABLED:
            case MDL_SEND_PER_VALUE_IN_REPORT_FILE:
                model.setValue(setValueType, newValue);
                return;
            default:
                break;
        }
        // The id and value are captured in the lambda, so a posted update applies exactly what was
        // passed in, even if later calls follow.
        onFxThread(() -> updateValue(setValueType, newValue));
    }

    private void updateValue(enumSetValue setValueType, String newValue) {
        switch (setValueType) {
            case MDL_SET_VERSION:
                // A version arriving opens the DUT, clearing it closes the DUT.
                versions = newValue;
                versionOfDevicePropty.set(newValue);
                // The guards keep a repeated version from publishing OPEN_DUT or CLOSE_DUT twice,
                // since the transition listener has already updated dutOpenned.
                if (!newValue.isEmpty() && !dutOpenned) {
                    transitionPropty.set(enumTransitions.OPEN_DUT.name());
                } else if (newValue.isEmpty() && dutOpenned) {
                    transitionPropty.set(enumTransitions.CLOSE_DUT.name());
                }
                break;
            case MDL_SET_TESTER_VERSION:
                // The tester version itself is not stored; it only drives the tester transitions.
                if (!newValue.isEmpty() && !testerOpenned) {
                    transitionPropty.set(enumTransitions.OPEN_TESTER.name());
                } else if (newValue.isEmpty() && testerOpenned) {
                    transitionPropty.set(enumTransitions.CLOSE_TESTER.name());
                }
                break;
            case MDL_SET_PORT_COM:
                comPortsPropty.set(newValue);
                break;
            case MDL_CMD_DONE:
                cmdDonePropty.set(cmdDonePropty.get() + 1);
                // Listeners of bleValuePropty receive null between pairs and must skip it.
                bleValuePropty.set(null);
                bleValuePropty.set(new Pair<>(setValueType, newValue));
                break;
            case MDL_SNIFFER_VERSION:
                SnifferPropty.set(newValue);
                break;
            case MDL_SET_ACI_CMD:
                aciCommandList.add(newValue);
                latestSupportedCmdPropty.set(newValue);
                break;
            case MDL_SET_ACI_LOG_NUMBER:
                // An entry begins as an immutable one-element list holding its number.
                aciLogList.add(List.of(newValue));
                break;
            case MDL_SET_ACI_LOG_TIME:
            case MDL_SET_ACI_LOG_TYPE:
            case MDL_SET_ACI_LOG_RAW:
            case MDL_SET_ACI_LOG_COM_PORT:
            case MDL_SET_ACI_LOG_PARAMETER:
            case MDL_SET_ACI_LOG_VALUE:
            case MDL_SET_ACI_LOG_LITERAL:
            case MDL_SET_ACI_LOG_INFO:
                // the field completes the entry last begun (replaced, so that the list shows it)
                if (!aciLogList.isEmpty()) {
                    // Copied because the first entry comes from List.of and cannot be changed;
                    // replacing it with set gives the observable list a change to report. Example:
                    // ["5"] becomes ["5", time], then ["5", time, type].
                    List<String> entry = new ArrayList<>(aciLogList.get(aciLogList.size() - 1));
                    entry.add(newValue);
                    aciLogList.set(aciLogList.size() - 1, entry);
                }
                break;
            case MDL_SET_CMD_DETAILS_PARAMETER:
                // "" begins the details of a command, a name its next parameter
                if (newValue.isEmpty()) {
                    cmdDetails.clear();
                } else {
                    // The name becomes the parameter that the following detail ids complete.
                    cmdDetails.add(new AciCmdParam(newValue));
                }
                break;
            case MDL_SET_CMD_DETAILS_VALUE:
            case MDL_SET_CMD_DETAILS_LITERAL:
            case MDL_SET_CMD_DETAILS_INFO:
            case MDL_SET_CMD_DETAILS_MIN_VALUE:
            case MDL_SET_CMD_DETAILS_MAX_VALUE:
            case MDL_SET_CMD_DETAILS_DEFAULT_VALUE:
            case MDL_SET_CMD_DETAILS_PICKLIST:
            case MDL_SET_CMD_DETAILS_IS_EDITABLE:
            case MDL_SET_CMD_DETAILS_IS_ENUMERABLE:
            case MDL_SET_CMD_DETAILS_NEED_CHECK:
            case MDL_SET_CMD_DETAILS_ESCAPE_VALUE:
                // A detail arriving before any parameter name is dropped.
                if (!cmdDetails.isEmpty()) {
                    ((AciCmdParam) cmdDetails.get(cmdDetails.size() - 1)).details.put(setValueType, newValue);
                }
                break;
            case MDL_SET_START_TONE_STATUS:
            case MDL_SET_TX_STATUS:
            case MDL_SET_RX_STATUS:
            case MDL_SET_NB_TX_PACKET:
            case MDL_SET_NB_RX_PACKET:
            case MDL_RSSI_VALUE:
            case MDL_SET_ACI_CMD_EXECUTED:
            case MDL_SCRIPT_RECORDING_IS_EMPTY:
            case MDL_SET_RF_REPORT_SAVE_ERROR:
            case MDL_ADVERTISING_INITIALIZED:
            case MDL_ADVERTISING_SETUP:
            case MDL_ADVERTISING_ENABLE:
            case MDL_ADVERTISING_RESPONSE:
            case MDL_PEER_CONNECTED:
            case MDL_PEER_PROFILE:
            case MDL_CHARAC_VALUE:
            case MDL_ATTRIBUTE_VALUE_NOTIFY:
            case MDL_PEER_DISCONNECT_NOTIFY:
            case MDL_BEACON_DEVICE_CONFIGURED:
            case MDL_SCAN_CMD_DONE:
                bleValuePropty.set(null);
                bleValuePropty.set(new Pair<>(setValueType, newValue));
                break;
            case MDL_SET_OTA_DEVICES:
                otaDevicesPropty.set(newValue);
                break;
            case MDL_OTA_DEVICE_CONFIGURED:
                otaConfigStatusPropty.set("Configured");
                break;
            case MDL_OTA_DEVICE_FLASHED:
                otaConfigStatusPropty.set("Flashed");
                break;
            case MDL_OTA_ABORTED:
                // the OTA window shows the devices value as the reason
                otaDevicesPropty.set(newValue);
                otaConfigStatusPropty.set("Aborted");
                break;
            case MDL_SET_OTA_FLASH_PROGRESS:
                // The text is trimmed before parsing, so " 42\n" gives 42; any other non-integer
                // text throws NumberFormatException.
                otaFlashProgressPropty.set(Integer.parseInt(newValue.trim()));
                break;
            case MDL_SET_NB_802154_TX_PACKETS:
                nbOfTxPacket.set(newValue);
                break;
            case MDL_SET_NB_802154_TX_PACKETS_FAILED:
                nbOfTxPacketFailed.set(newValue);
                break;
            case MDL_SET_NB_802154_CSMA_FAILED:
                nbOfCSMAFailed.set(newValue);
                break;
            case MDL_SET_NB_802154_PACKETS_TIMEOUT:
                nbOfTxPacketTimeout.set(newValue);
                break;
            case MDL_SET_802154_LAST_RESULT:
                lastTxResult.set(newValue);
                break;
            case MDL_SET_802154_CONTINUOUS_MODE_STATE:
                continuousModeState.set(newValue);
                break;
            case MDL_SET_802154_RESULT:
                result.set(newValue);
                break;
            case MDL_TEST_TERMINATED:
                // A counter, so that each end of a test fires listeners even though nothing else
                // changes.
                testTerminatedPropty.set(testTerminatedPropty.get() + 1);
                break;
            case MDL_SET_LQI_802154:
                // The reading number is incremented before it is appended, so the first reading is
                // numbered 1.
                lqiProperty.set(newValue + "-" + (++readingNb));
                break;
            case MDL_SET_ED_802154:
                edProperty.set(newValue + "-" + (++readingNb));
                break;
            case MDL_SET_CCA_802154:
                ccaProperty.set(newValue + "-" + (++readingNb));
                break;
            case MDL_SET_802154_CMD_RESULT:
                // The same line twice in a row (frames alike) still changes the property: a
                // trailing "\r" is added or dropped, which a text area does not show.
                cmdLinePropty.set(newValue.equals(cmdLinePropty.get()) ? newValue + "\r" : newValue);
                break;
            case MDL_END_OF_MEAS:
                endOfMeasPropty.set(endOfMeasPropty.get() + 1);
                break;
            case MDL_SET_THREAD_CMD_RESULT:
                // The same line twice in a row still changes the property (see cmdLinePropty).
                threadCmdResultPropty.set(newValue.equals(threadCmdResultPropty.get()) ? newValue + "\r" : newValue);
                break;
            case MDL_SET_CMD_LINE_EXECUTED:
                cmdLineExecutedPropty.set(cmdLineExecutedPropty.get() + 1);
                break;
            case MDL_SET_OT_CMD:
                // "" starts a list, "Last command sent" ends it.
                if (newValue.isEmpty()) {
                    otCmdList.clear();
                } else if (MDL_LAST_CMD_SENT.equals(newValue)) {
                    otCmdListPropty.set(otCmdListPropty.get() + 1);
                } else {
                    otCmdList.add(newValue);
                }
                break;
            case MDL_SET_OT_CMD_NAME:
                otCmdName = newValue;
                break;
            case MDL_SET_OT_CMD_HAS_GETTER:
                otCmdHasGetter = Boolean.parseBoolean(newValue);
                break;
            case MDL_SET_OT_CMD_INFO:
                otCmdInfo = newValue;
                break;
            case MDL_SET_OT_PARAM_NAME:
                // "" starts a list; each parameter ends with its picklist.
                if (newValue.isEmpty()) {
                    otCmdParams.clear();
                    // The counter is also bumped on the reset, so listeners see the empty list,
                    // and then again after each parameter's picklist arrives.
                    otCmdParamPropty.set(otCmdParamPropty.get() + 1);
                } else {
                    otCmdParams.add(new OtCmdParam(newValue));
                }
                break;
            case MDL_SET_OT_PARAM_TYPE:
            case MDL_SET_OT_PARAM_MIN:
            case MDL_SET_OT_PARAM_MAX:
            case MDL_SET_OT_PARAM_DEFAULT:
            case MDL_SET_OT_PARAM_OPTIONAL:
            case MDL_SET_OT_PARAM_INFO:
            case MDL_SET_OT_PARAM_VALUE:
                if (!otCmdParams.isEmpty()) {
                    // setField stores the detail on the last parameter named.
                    otCmdParams.get(otCmdParams.size() - 1).setField(setValueType, newValue);
                }
                break;
            case MDL_SET_OT_PARAM_PICKLIST:
                if (!otCmdParams.isEmpty()) {
                    otCmdParams.get(otCmdParams.size() - 1).setField(setValueType, newValue);
                    otCmdParamPropty.set(otCmdParamPropty.get() + 1);
                }
                break;
            case MDL_SET_SCRIPT_VERDICT_RESULT:
                scriptVerdictPropty.set("");
                scriptVerdictPropty.set(newValue);
                break;
            case MDL_SET_SCRIPT_SAVE_ERROR:
                scriptSaveErrorPropty.set(scriptSaveErrorPropty.get() + 1);
                break;
            case MDL_PANID_RESULT:
                panidResultPropty.set("");
                panidResultPropty.set(newValue);
                break;
            case MDL_CHANNEL_RESULT:
                channelResultPropty.set("");
                channelResultPropty.set(newValue);
                break;
            case MDL_EXPLORER_RESULT:
                explorerResultPropty.set("");
                explorerResultPropty.set(newValue);
                break;
            default:
                // Ids with no case here are logged and otherwise ignored.
                LOGGER.debug("Value not shown: " + setValueType + " " + newValue);
                break;
        }
    }

    /**
     * The measurement map is copied, as the generic model clears it for the next measurement.
     */
    @Override
    public void setValues(enumSetValue setValueType, Map<enumSetValue, String> newValuesAndItsDescription) {
        Map<enumSetValue, String> measurement = new HashMap<>(newValuesAndItsDescription);
        onFxThread(() -> {
            // Only PER measurements are kept; any other id is dropped.
            if (setValueType == enumSetValue.MDL_802154_PER_MEAS) {
                lastMeasurement = measurement;
                // The map is stored before the counter changes, so a listener calling
                // getlastMeasurement already sees the new one.
                newMeasPropty.set(newMeasPropty.get() + 1);
            }
        });
    }

    @Override
    public void setModel(ModelAbstract newSpecificModel) {
        model = newSpecificModel;
    }

    @Override
    public void setError(enumErrId errId, String origin, String info) {
        // Only the error id reaches the screens; the origin and the info text are not used.
        onFxThread(() -> errorValuePropty.set(errId.ordinal()));
    }

    /**
     * Sub-commands of the OpenThread command last listed.
     */
    public List<String> getOtCmdList() {
        // Returns the live list, which updateValue changes on the JavaFX thread.
        return otCmdList;
    }

    public String getOtCmdName() {
        return otCmdName;
    }

    /**
     * True when the command last listed can be sent as it is (it is not only a group of
     * sub-commands).
     */
    public boolean getOtCmdHasGetter() {
        return otCmdHasGetter;
    }

    public String getOtCmdInfo() {
        return otCmdInfo;
    }

    /**
     * Parameters of the OpenThread command last asked for.
     */
    public List<OtCmdParam> getOtCmdParams() {
        // Live list, rebuilt by each parameter list that arrives.
        return otCmdParams;
    }

    public boolean isDutOpenned() {
        return dutOpenned;
    }

    public boolean isTesterOpenned() {
        return testerOpenned;
    }

    public void setComPortSelected(String port) {
        // Stored for the screens and also passed to the generic model, which must already have
        // been set.
        comPortSelected = port;
        model.setValue(enumSetValue.MDL_SELECT_PORT_COM, port);
    }

    public String getComPortSelected() {
        return comPortSelected;
    }

    public void setComPortHighLightValue(String port) {
        comPortHighLightValue = port;
    }

    public String getVersions() {
        return versions;
    }

    public void setTesterComPort(String port) {
        testerComPort = port;
        // Same pattern as the DUT port: kept here and passed to the generic model.
        model.setValue(enumSetValue.MDL_TESTER_PORT_COM, port);
    }

    public String getTesterComPort() {
        return testerComPort;
    }

    public List<Pair<Integer, String>> getScriptLines() {
        return scriptLines;
    }

    /**
     * No ACI command is selected any more.
     */
    public void resetSelectedCmdIndex() {
        // Sent straight to the generic model, the same route setValue takes for this id.
        model.setValue(enumSetValue.MDL_SELECTED_ACI_CMD, "-1");
    }

    /**
     * The next ACI command list is numbered from 0.
     */
    public void resetAciCmdIndex() {
        Model.setAciCmdIndex(-1);
    }

    public Map<ModelAbstract.enumSetValue, String> getlastMeasurement() {
        // Because each measurement replaces the map, a map obtained here keeps its values after
        // later measurements arrive.
        return lastMeasurement;
    }

    public void setRFRecord(boolean record) {
        // The flag goes to the generic model as "true" or "false".
        model.setValue(enumSetValue.MDL_SET_REPORT_FILE, Boolean.toString(record));
    }

    public void setStopTestReport(File report) {
        // The report travels as its absolute path string.
        model.setValue(enumSetValue.MDL_SET_RF_TEST_STOPPED, report.getAbsolutePath());
    }

    public String getOtaImagePath() {
        return otaImagePath;
    }

    public void setOtaImagePath(String path) {
        otaImagePath = path;
    }

    public void setOtaImageFile(String file) {
        model.setValue(enumSetValue.MDL_SET_OTA_FILE_PATH, file);
    }

    public void setOtaBaseAddress(String address) {
        model.setValue(enumSetValue.MDL_SET_OTA_BASE_ADDRESS, address);
    }

    public void setOtaSelectedDevice(String device) {
        model.setValue(enumSetValue.MDL_SET_OTA_DEVICE_NAME, device);
    }

    public void setScriptError(String error) {
        model.setValue(enumSetValue.MDL_SET_SCRIPT_ERROR, error);
    }

    public void setScriptComment(String comment) {
        model.setValue(enumSetValue.MDL_SET_SCRIPT_COMMENT, comment);
    }

    public void setScriptNextLine(String line) {
        model.setValue(enumSetValue.MDL_SET_SCRIPT_NEXT_LINE, line);
    }

    public void setScriptFile(File file) {
        scriptFile = file;
    }

    public File getScriptFile() {
        return scriptFile;
    }

    /**
     * The parameters of the ACI command selected, as the device described them.
     */
    public List<CommandParamItf> getCmdDetails() {
        return cmdDetails;
    }

    /**
     * Gives the generic model the parameter values of the ACI command selected, which it sends.
     */
    public void setCmdDetailsInModel() {
        // Sent in the order updateValue reads incoming details: "" first, then for each parameter
        // its name followed by the value, literal and info that belong to it.
        model.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, "");
        for (CommandParamItf param : cmdDetails) {
            model.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, param.getParameter());
            model.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, param.getValue());
            model.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, param.getLiteral());
            model.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, param.getInfo());
        }
    }

    /**
     * One parameter of an ACI command: its details by id. Its values are hexadecimal ("0x...").
     */
    public static class AciCmdParam implements CommandParamItf {

        /**
         * Details are keyed by the same ids that updateValue receives; the name is stored under
         * MDL_SET_CMD_DETAILS_PARAMETER.
         */
        private final Map<enumSetValue, String> details = new EnumMap<>(enumSetValue.class);

        public AciCmdParam(String name) {
            details.put(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, name);
        }

        private String get(enumSetValue id) {
            // A missing detail reads as ""; the boolean getters then return false, as parseBoolean
            // does for anything but "true" in any case.
            return details.getOrDefault(id, "");
        }

        public void setValue(String value) {
            // The value set here is the one setCmdDetailsInModel later sends to the generic model.
            details.put(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, value);
        }

        @Override
        public String getParameter() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER);
        }

        @Override
        public boolean getIsEditable() {
            return Boolean.parseBoolean(get(enumSetValue.MDL_SET_CMD_DETAILS_IS_EDITABLE));
        }

        @Override
        public boolean getIsEnumerable() {
            return Boolean.parseBoolean(get(enumSetValue.MDL_SET_CMD_DETAILS_IS_ENUMERABLE));
        }

        @Override
        public String getValue() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_VALUE);
        }

        @Override
        public String getInfo() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_INFO);
        }

        @Override
        public String getLiteral() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL);
        }

        @Override
        public String getPicklist() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_PICKLIST);
        }

        @Override
        public String getMaxValue() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_MAX_VALUE);
        }

        @Override
        public String getMinValue() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_MIN_VALUE);
        }

        @Override
        public String getType() {
            // Fixed to "hex" whatever the device sent.
            return "hex";
        }

        @Override
        public String getEscapeValue() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_ESCAPE_VALUE);
        }

        @Override
        public String getDefaultValue() {
            return get(enumSetValue.MDL_SET_CMD_DETAILS_DEFAULT_VALUE);
        }

        @Override
        public boolean getNeedAction() {
            // Read from the MDL_SET_CMD_DETAILS_NEED_CHECK detail.
            return Boolean.parseBoolean(get(enumSetValue.MDL_SET_CMD_DETAILS_NEED_CHECK));
        }
    }
}
