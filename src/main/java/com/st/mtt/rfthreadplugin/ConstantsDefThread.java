/*
 * Gathers the fixed strings the RF Thread plugin works with: sub-command names, their help texts,
 * parameter labels, data-stream item keys and a few allowed parameter values. Classes that
 * implement or reference the interface read the values directly. Nothing here runs code or holds
 * state. Each value is an exact string, so its spelling, case, spaces and underscores all count.
 */
package com.st.mtt.rfthreadplugin;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * change nothing. Because each field is a compile-time constant, Java copies its value into every
 * class that uses it. A changed value therefore only takes effect once those classes are
 * recompiled.
 */
public interface ConstantsDefThread {

    /* Defining Plugin name */
    public static final String PLUGIN_NAME = "BLE Tool RF Plugin";

    /* Defining Sub Command name */
    public static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    /**
     * Sub-command names are all upper case with underscores, unlike several parameter labels
     * further down.
     */
    public static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    public static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    public static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
    /**
     * The identifier speaks of a hardware reset, but its value is HCI_RESET, and any string
     * comparison sees only the value.
     */
    public static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    public static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";
    public static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";
    public static final String CMD_NAME_GET_CMD_LIST = "GET_CMD_LIST";
    public static final String CMD_NAME_GET_CMD_PARAM = "GET_CMD_PARAM";
    public static final String CMD_NAME_EXPLORER = "EXPLORER";
    public static final String CMD_NAME_PANID_CONFIG = "PANID_CONFIG";
    public static final String CMD_NAME_CHANNEL_CONFIG = "CHANNEL_CONFIG";

    /* Defining Command help description text */
    public static final String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";
    /**
     * These two help texts end with a space, so any text appended after them stays separated by
     * that space.
     */
    public static final String CMD_HELP_OPEN_COM_PORT = "Open the serial link with the board on the defined port com ";
    public static final String CMD_HELP_CLOSE_COM_PORT = "Close the serial link with the board on the defined port com ";
    public static final String CMD_HELP_GET_VERSIONS = "Get firmware and board versions";
    public static final String CMD_HELP_START_TONE = "Start Tone";
    public static final String CMD_HELP_STOP_TONE = "Stop Tone";
    public static final String CMD_HELP_START_TX = "Start transimission";
    public static final String CMD_HELP_START_RX = "Start reception";
    public static final String CMD_HELP_STOP_RX = "Stop emission";
    public static final String CMD_HELP_STOP_TX = "Stop reception";
    public static final String CMD_HELP_HW_RESET = "HCI Reset";
    public static final String CMD_HELP_PRIO_REQUEST = "PRIORITY REQUEST";
    public static final String CMD_HELP_GET_RSSI = "Get RSSI measurement";
    public static final String CMD_HELP_START_RX_FOR_RSSI  = "HAL_START_RX in order to be able to get RSSI";
    public static final String CMD_HELP_STOP_RX_FOR_RSSI = "HAL_STOP_RX";
    public static final String CMD_HELP_SEND_CMD_LINE    = "Send a command line to device";
    public static final String CMD_HELP_GET_CMD_LIST     = "Get list of command";
    public static final String CMD_HELP_GET_CMD_PARAM    = "Get list of parameters";
    public static final String CMD_HELP_EXPLORER         = "Explore the network";
    public static final String CMD_HELP_PANID_CONFIG     = "Configure a new Panid";
    public static final String CMD_HELP_CHANNEL_CONFIG   = "Configure a new Channel";

    /* Command parameters */
    public static final String CMD_PARAMETER_COM_PORT             = "COM PORT";
    /**
     * The labels are not uniform: COM PORT and File Name contain spaces, and some, such as
     * TX_Channel, mix case. Copy them exactly rather than rebuilding them from the identifier.
     */
    public static final String CMD_PARAMETER_PA_LEVEL             = "PA_LEVEL";
    public static final String CMD_PARAMETER_CHANNEL_ID           = "CHANNEL_ID";
    public static final String CMD_PARAMETER_TX_CHANNEL           = "TX_Channel";
    public static final String CMD_PARAMETER_RX_CHANNEL           = "RX_Channel";
    public static final String CMD_PARAMETER_LENGTH_OF_TEST_DATA  = "Length_Of_Test_Data";
    public static final String CMD_PARAMETER_PACKET_PAYLOAD       = "Packet_Payload";
    public static final String CMD_PARAMETER_TX_PACKET_COUNTER    = "Packet_Counter";
    public static final String CMD_PARAMETER_RX_NUMBER_OF_PACKETS = "Number_Of_Packets";
    public static final String CMD_PARAMETER_FILE_NAME            = "File Name";
    public static final String CMD_PARAMETER_RF_MODE              = "RF_Mode";
    public static final String CMD_PARAMETER_DEVICE_ROLE          = "Device_Role";
    public static final String CMD_PARAMETER_COMMAND_LINE         = "Command_Line";
    public static final String CMD_PARAMETER_THREAD_COMMAND       = "Thread_Command";
    public static final String CMD_PARAMETER_NEW_PANID            = "New_Panid";
    public static final String CMD_PARAMETER_NEW_CHANNEL          = "New_Channel";

    /* DataStream Items ID */
    public static final String DATASTREAM_CMD_LINE = "CMD_LINE";
    public static final String DATASTREAM_CMD_LIST = "THREAD_CMD_LIST";
    public static final String DATASTREAM_CMD_PARAM = "THREAD_CMD_PARAM";

    /**
     * The key for the list of available COM ports is just List, much shorter than the other item
     * keys.
     */
    public static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";
    public static final String DS_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    public static final String DS_ITEM_CLI_LOG_LINE = "CLI LINE";

    /**
     * Keys for the fields of one entry in a command list: its sub-command, its name, whether it is
     * a getter, and its info text.
     */
    public static final String DS_ITEM_CMD_LIST_SUBCMD = "DSI_THREAD_SUBCMD";
    public static final String DS_ITEM_CMD_LIST_NAME = "DSI_THREAD_CMD_NAME";
    public static final String DS_ITEM_CMD_LIST_IS_GETTER = "DSI_THREAD_CMD_IS_GETTER";
    public static final String DS_ITEM_CMD_LIST_INFO = "DSI_THREAD_CMD_INFO";

    /**
     * Keys for the fields describing one parameter: name, type, min and max bounds, default,
     * optional flag, info, current value and pick list.
     */
    public static final String DS_ITEM_CMD_PARAM_NAME = "DSI_THREAD_CMD_PARAM_NAME";
    public static final String DS_ITEM_CMD_PARAM_TYPE = "DSI_THREAD_CMD_PARAM_TYPE";
    public static final String DS_ITEM_CMD_PARAM_MIN = "DSI_THREAD_CMD_PARAM_MIN";
    public static final String DS_ITEM_CMD_PARAM_MAX = "DSI_THREAD_CMD_PARAM_MAX";
    public static final String DS_ITEM_CMD_PARAM_DEFAULT = "DSI_THREAD_CMD_PARAM_DEFAULT";
    public static final String DS_ITEM_CMD_PARAM_OPTIONAL = "DSI_THREAD_CMD_PARAM_OPTIONAL";
    public static final String DS_ITEM_CMD_PARAM_INFO = "DSI_THREAD_CMD_PARAM_INFO";
    public static final String DS_ITEM_CMD_PARAM_CURRENT_VALUE = "DSI_THREAD_CMD_PARAM_CURRENT_VALUE";
    public static final String DS_ITEM_CMD_PARAM_PICKLIST = "DSI_THREAD_CMD_PARAM_PICKLIST";

    /**
     * The only numeric constant; every other field is a String.
     */
    public static final int IOSTREAM_BUFFER_SIZE = 1024; 

    /* Command constants values */
    public static final String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    /**
     * The three RF mode values share the MODE_ prefix and differ only in what follows it.
     */
    public static final String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    public static final String CMD_PARAM_RF_MODE_802154 = "MODE_802154";
    
    /**
     * The two device role values, DUT and TESTER.
     */
    public static final String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    public static final String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";

}
