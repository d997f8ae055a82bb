/*
 * Defines the shared vocabulary a model implementation works with. It holds string constants for
 * packet counts, RF modes and device roles, and enums naming value kinds, transitions, tool modes,
 * errors, test types, registration types and measurement types. It ends with four callbacks.
 * Single values arrive through setValue keyed by an enumSetValue, and batches arrive through
 * setValues as a map keyed the same way. Errors arrive through setError with an enumErrId, and
 * setModel hands over another ModelAbstract. All values travel as strings, so numeric data such as
 * packet counts is passed as text.
 */
package com.st.mtt.bletoolgenericui;

import java.util.Map;

public interface ModelAbstract {

    /**
     * Packet-count marker held as a String, because counts pass through the string-based setValue
     * rather than as integers.
     */
    public static final String MDL_UNDEFINED_PACKET_NB = "-1";
    public static final String MDL_SAME_VALUE = "-FF";
    public static final String MDL_LAST_CMD_SENT = "Last command sent";

    /**
     * Text values for the RF-mode command parameter, one per supported radio mode; being plain
     * strings, they are matched by exact spelling.
     */
    public static final String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    public static final String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    public static final String CMD_PARAM_RF_MODE_802154 = "MODE_802154";

    /**
     * Text values for the device-role parameter, distinguishing the device under test from the
     * tester.
     */
    public static final String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    public static final String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";


    /**
     * Keys naming which piece of model data an update carries; each is passed as the first
     * argument of setValue or used as a map key in setValues.
     */
    enum enumSetValue {
        MDL_SET_VERSION,
        MDL_SET_PORT_COM,
        MDL_SELECT_PORT_COM,
        MDL_TESTER_PORT_COM,
        MDL_SET_ACI_LOG_COM_PORT,
        MDL_SET_ACI_LOG_NUMBER,
        MDL_SET_ACI_LOG_TIME,
        MDL_SET_ACI_LOG_TYPE,
        MDL_SET_ACI_LOG_RAW,
        MDL_SET_ACI_LOG_CMD_STATUS_VALUE,
        MDL_SET_ACI_LOG_PARAMETER,
        MDL_SET_ACI_LOG_VALUE,
        MDL_SET_ACI_LOG_LITERAL,
        MDL_SET_ACI_LOG_INFO,
        MDL_SET_START_TONE_STATUS,
        MDL_SET_ACI_CMD,
        MDL_SELECTED_ACI_CMD,
        MDL_SET_TX_STATUS,
        MDL_SET_RX_STATUS,
        MDL_SET_NB_TX_PACKET,
        MDL_SET_NB_RX_PACKET,
        MDL_SET_CMD_DETAILS_PARAMETER,
        MDL_SET_CMD_DETAILS_VALUE,
        MDL_SET_CMD_DETAILS_LITERAL,
        MDL_SET_CMD_DETAILS_INFO,
        MDL_SET_CMD_DETAILS_MIN_VALUE,
        MDL_SET_CMD_DETAILS_MAX_VALUE,
        MDL_SET_CMD_DETAILS_DEFAULT_VALUE,
        MDL_SET_CMD_DETAILS_PICKLIST,
        MDL_SET_CMD_DETAILS_IS_EDITABLE,
        MDL_SET_CMD_DETAILS_IS_ENUMERABLE,
        MDL_SET_CMD_DETAILS_NEED_CHECK,
        MDL_SET_CMD_DETAILS_ESCAPE_VALUE,
        MDL_SET_ACI_CMD_EXECUTED,

        MDL_SET_TESTER_VERSION,
        MDL_SET_TRANSITION,
        MDL_CMD_DONE,
        MDL_SET_SCRIPT_PATH,
        MDL_SET_SCRIPT_REGISTERING,
        MDL_SET_SCRIPT_PAUSE_VALUE,
        MDL_SET_SCRIPT_STARTED,
        MDL_SET_SCRIPT_STOPPED,
        MDL_SET_SCRIPT_SAVE_VERDICT,
        MDL_SET_SCRIPT_SAVE_ERROR,
        MDL_SET_SCRIPT_NEXT_LINE,
        MDL_SET_SCRIPT_VERDICT_RESULT,
        MDL_SET_SCRIPT_VERDICT_ENABLED,
        MDL_SET_SCRIPT_ERROR,
        MDL_SET_SCRIPT_COMMENT,

        MDL_SET_OTA_DEVICES,
        MDL_OTA_DEVICE_CONFIGURED,
        MDL_OTA_DEVICE_FLASHED,
        MDL_OTA_ABORTED,
        MDL_SCAN_CMD_DONE,
        MDL_SET_OTA_DEVICE_NAME,
        MDL_SET_OTA_FILE_PATH,
        MDL_SET_OTA_BASE_ADDRESS,
        MDL_SET_OTA_FLASH_PROGRESS,
        MDL_BEACON_DEVICE_CONFIGURED,
        MDL_SCRIPT_RECORDING_IS_EMPTY,
        NEW_RX_VALUE,
        MDL_RSSI_VALUE,
        MDL_SEND_PER_VALUE_IN_REPORT_FILE,
        MDL_SEND_RSSI_VALUE_IN_REPORT_FILE,
        MDL_SET_RF_TEST_STOPPED,
        MDL_SET_RF_REPORT_SAVE_ERROR,
        MDL_SET_RSSI_IS_ACTIVATED,
        MDL_SET_RF_TEST_STOPPED_WITH_DELAY,
        MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING,
        MDL_SET_RF_TEST_PATH_FILE,
        MDL_SET_THREAD_CMD_RESULT,

        MDL_SET_OT_CMD,
        MDL_SET_OT_CMD_NAME,
        MDL_SET_OT_CMD_HAS_GETTER,
        MDL_SET_OT_CMD_INFO,
        MDL_SET_OT_PARAM_NAME,
        MDL_SET_OT_PARAM_TYPE,
        MDL_SET_OT_PARAM_MIN,
        MDL_SET_OT_PARAM_MAX,
        MDL_SET_OT_PARAM_DEFAULT,
        MDL_SET_OT_PARAM_OPTIONAL,
        MDL_SET_OT_PARAM_VALUE,
        MDL_SET_OT_PARAM_INFO,
        MDL_SET_OT_PARAM_PICKLIST,
        MDL_SET_CMD_LINE_EXECUTED,
        MDL_SET_MODE,

        MDL_SET_STAT_OF_OT_COMMAND_LINE,
        MDL_SET_RSSI_ONLY,

        MDL_ADVERTISING_INITIALIZED,
        MDL_ADVERTISING_SETUP,
        MDL_ADVERTISING_ENABLE,
        MDL_ADVERTISING_RESPONSE,
        MDL_PEER_CONNECTED,
        MDL_PEER_PROFILE,
        MDL_CHARAC_VALUE,

        MDL_CHANNEL_UNDER_TEST,
        MDL_SET_NEW_MEAS_NB,
        MDL_SET_NB_802154_RX_PACKETS,
        MDL_SET_NB_802154_TX_PACKETS,
        MDL_SET_NB_802154_TX_PACKETS_FAILED,
        MDL_SET_NB_802154_CSMA_FAILED,
        MDL_SET_NB_802154_PACKETS_TIMEOUT,
        MDL_SET_802154_LAST_RESULT,
        MDL_SET_802154_CONTINUOUS_MODE_STATE,
        MDL_SET_802154_RESULT,
        MDL_SET_802154_PER,
        MDL_SET_LAST_802154_RX_PACKET,
        MDL_SET_RSSI_802154,
        MDL_SET_LQI_802154,
        MDL_SET_ED_802154,
        MDL_SET_CCA_802154,
        MDL_SET_TX_802154,
        MDL_802154_PER_MEAS,
        MDL_802154_RECEIVER_MEAS,
        MDL_802154_TRANSMITTER_MEAS,
        MDL_END_OF_MEAS,
        MDL_SET_REPORT_FILE,
        MDL_SET_POWER_LEVEL,
        MDL_SET_FRAME_LENGTH,
        MDL_802154_MEAS_TYPE,

        MDL_ATTRIBUTE_VALUE_NOTIFY,
        MDL_PEER_DISCONNECT_NOTIFY,
        MDL_PANID_RESULT,
        MDL_CHANNEL_RESULT,
        MDL_EXPLORER_RESULT,
        MDL_ERROR_OPEN_PROJECT,
        MDL_TEST_TERMINATED,
        MDL_SET_802154_CMD_RESULT,
        MDL_SNIFFER_VERSION

    }

    /**
     * Names of the tool's states and transitions, grouped by feature: port handling, TX/RX/tone
     * tests, scripts, advertising, remote connection, beacon flashing and 802.15.4 test modes.
     */
    enum enumTransitions {
        INIT,

        OPEN_DUT,
        CLOSE_DUT,
        OPEN_TESTER,
        CLOSE_TESTER,

        START_PER_TEST,
        STOP_PER_TEST,

        START_TX,
        STOP_TX,

        START_RX,
        STOP_RX,

        START_TONE,
        STOP_TONE,

        START_SCRIPT,
        STOP_SCRIPT,
        NAME_OF_REPORT,
        RX_VALUE,
        NEXT_PER_CHANNEL,

        SELECT_TAB_SCRIPT,
        SELECT_TAB_COMMAND_OT,
        SELECT_TAB_EXPLORER,

        ADVERTISING_DEVICE_INIT,
        ADVERTISING_SETUP,
        ADVERTISING_ENABLE,
        ADVERTISING_DISABLE,
        ADVERTISING_CONNECTED,
        ADVERTISING_DISCONNECTED,
    
        TESTER_CONNECTION,
        SCANNING_REMOTE,
        REMOTE_SCANNED,
        CONNECTING_REMOTE,
        REMOTE_CONNECTED,
        REMOTE_DISCONNECTED,
        TESTER_CONNECTED,
        
        CONFIGURE_TESTER,
        CONFIGURE_DUT,
        CONFIGURE_PARAM,

        START_ADV_TEST,
        STOP_ADV_TEST,
        NEXT_MEAS,
        BEING_STOPPING_TEST,
        WAITING_CLOSE,
        WAITING_COM_PORT_TRANSITION,

        BEACON_SCANNING,
        BEACON_SCANNED,
        BEACON_FLASHING,
        BEACON_FLASHED,

        FRAME_MODE,
        ALTERNATE_MODE,
        CONTINUOUS_MODE,

        PER_TEST,
        LQI_TEST,
        ED_TEST,
        CCA_TEST,

        RX_RESULT,
        LQI_RESULT,
        ED_RESULT,
        CCA_RESULT

    }

    /**
     * Radio or tool mode selecting which feature set is active.
     */
    public enum ToolMode {
        BLE,
        IEEE_802_15_4,
        OPEN_THREAD,
        LORA,
        SNIFFER,
        TEST_MODE
    }

    /**
     * Error identifiers whose declaration order is part of the contract, because getErr maps an
     * integer back to a constant by ordinal; inserting or reordering entries changes which error a
     * given integer means.
     */
    public enum enumErrId {
        MDL_ERROR_NONE,
        MDL_ERROR_GET_COM_PORT,
        MDL_ERROR_OPEN_COM_PORT,
        MDL_ERROR_CLOSE_COM_PORT,
        MDL_ERROR_START_TONE,
        MDL_ERROR_STOP_TONE,
        MDL_ERROR_START_TX,
        MDL_ERROR_STOP_TX,
        MDL_ERROR_START_RX,
        MDL_ERROR_STOP_RX,
        MDL_ERROR_CMD_TIMEOUT,
        MDL_ERROR_SCRIPT_NOT_FOUND,
        MDL_ERROR_SCRIPT_EMPTY,
        MDL_ERROR_READING_SCRIPT,
        MDL_ERROR_PI_TIMEOUT_DUT,
        MDL_ERROR_PI_TIMEOUT_TESTER,
        MDL_ERROR_PI_TIMEOUT_NO_PORT,
        MDL_ERROR_UNDEFINED,
        MDL_ERROR_GET_VERSION,
        MDL_ERROR_PANID_UNCONFIGURED,
        MDL_ERROR_EXPLORER,
        MDL_ERROR_OPEN_PROJECT_BACKGROUND,
        MDL_ERROR_OPEN_PROJECT_FORMAT,
        MDL_ERROR_BAD_PARAMETER,
        MDL_ERROR_OPEN_TESTER_COM_PORT;

        /**
         * Scans values() and returns the constant whose ordinal equals index; for example
         * getErr(0) gives MDL_ERROR_NONE and getErr(2) gives MDL_ERROR_OPEN_COM_PORT, with 25
         * constants covering indexes 0 to 24.
         */
        public static enumErrId getErr(int index) {
            for (enumErrId err : enumErrId.values()) {
                if (err.ordinal() == index) {
                    return err;
                }
            }
            // Reached for a negative index or one of 25 or more, since no ordinal matches.
            throw new IllegalArgumentException("Unsupported error index");
        }
    }

    /**
     * Kinds of 802.15.4 measurement, split into receive-side tests and three transmitter variants.
     */
    public enum TestType {
        IEEE_802_15_4_PER,
        IEEE_802_15_4_RECIEVER,
        IEEE_802_15_4_LQI,
        IEEE_802_15_4_ED,
        IEEE_802_15_4_CCA,
        IEEE_802_15_4_TRANSMITTER,
        IEEE_802_15_4_TRANSMITTER_ALTERNAT_WAVE,
        IEEE_802_15_4_TRANSMITTER_CONTINUOUS_WAVE,
    }

    /**
     * Choice for a characteristic subscription: notifications, indications or removing the
     * registration.
     */
    public enum RegisterType {
        NOTIFY,
        INDICATE,
        UNREGISTER,
    }

    /**
     * Whether a measurement runs once or repeats.
     */
    public enum MeasType{
        SINGLE,
        CONTINOUS,
    }

    /**
     * Delivers one update, where setValueType says how newValue is to be read.
     */
    void setValue(enumSetValue setValueType, String newValue);
    /**
     * Delivers several related updates at once, tagged by setValueType, with the map pairing each
     * key with its string value.
     */
    void setValues(enumSetValue setValueType, Map<enumSetValue, String> newValuesAndItsDescription);
    /**
     * Hands the implementation another model instance to work with.
     */
    void setModel(ModelAbstract newSpecificModel);
    /**
     * Reports an error by identifier, with origin naming where it arose and info carrying
     * free-text detail.
     */
    void setError(enumErrId errId, String origin, String info);
}
