/*
 * Gathers the string keys and values that name plugins, commands, command parameters, results,
 * data stream flags and their item fields, script keywords and report headings, plus one timeout
 * and one character code, all as static final fields of a class that cannot be instantiated. Every
 * field is a literal, so the String and numeric fields are compile-time constants that Java copies
 * into each class reading them; a changed value reaches callers only once they are recompiled.
 * Most fields are package-private, so only code in this package can name them, while the OTA
 * chooser values and the carriage return code are public. Some values repeat across groups, so a
 * string alone does not always show which constant produced it.
 */
package com.st.mtt.bletoolgenericui;

/**
 * Has no state and no methods; fields are read as Constant.NAME, and since string literals are
 * interned, two constants with the same text are the same object, though only equals also matches
 * equal text built at run time.
 */
public class Constant {
    // Common
    static final long DT_CMD_TIMEOUT = 5000;
    /**
     * The four plugin names are distinct strings, but the last two share the text 802154_PI and
     * differ only by the _2 suffix, so startsWith with the first of them accepts both while equals
     * tells them apart.
     */
    static final String PLUGIN_NAME_BLE = "BLE_PI";
    static final String PLUGIN_NAME_THREAD = "THREAD_PI";
    static final String PLUGIN_NAME_RF802154_1 = "802154_PI";
    static final String PLUGIN_NAME_RF802154_2 = "802154_PI_2";

    // Commands
    static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    /**
     * Each command name in this group has a distinct value, which lets them all serve as case
     * labels in one switch over a command string, since a duplicate label would not compile.
     */
    static final String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    static final String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    static final String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";

    static final String CMD_NAME_START_TONE = "START_TONE";
    static final String CMD_NAME_STOP_TONE = "STOP_TONE";
    /**
     * START_TX is also the start of START_TX_802154 and START_TX_802154_CONTINUOUS, and STOP_TX of
     * STOP_TX_802154, so any prefix match has to test the longer names first or use equals.
     */
    static final String CMD_NAME_START_TX = "START_TX";
    static final String CMD_NAME_START_RX = "START_RX";
    static final String CMD_NAME_STOP_TX = "STOP_TX";
    static final String CMD_NAME_STOP_RX = "STOP_RX";
    static final String CMD_NAME_ACI_CMD = "ACI_CMD";
    /**
     * The string carried is HCI_RESET, not the field name, so text searches for the command need
     * the value rather than the identifier.
     */
    static final String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    static final String CMD_NAME_GET_ACICMD_DETAILS = "GET_ACICMD_DETAILS";
    static final String CMD_NAME_CHECK_ACICMD_DETAILS = "CHECK_ACICMD_DETAILS";
    static final String CMD_NAME_PRIO_REQUEST = "PRIORITY_REQUEST";
    static final String CMD_NAME_SCAN_OTA_DEVICES = "SCAN_OTA_DEVICES";
    static final String CMD_NAME_CONFIGURE_OTA_DEVICE = "CONFIGURE_OTA_DEVICE";
    static final String CMD_NAME_FLASH_OTA_DEVICE = "FLASH_OTA_DEVICE";
    static final String CMD_NAME_CONFIGURE_ONLINE_BEACON = "CONFIGURE_ONLINE_BEACON";
    static final String CMD_NAME_CONFIGURE_OFFLINE_BEACON = "CONFIGURE_OFFLINE_BEACON";
    static final String CMD_NAME_GET_RSSI = "GET_RSSI";
    static final String CMD_NAME_START_RX_RSSI = "START_RX_RSSI";
    static final String CMD_NAME_STOP_RX_RSSI = "STOP_RX_RSSI";
    static final String CMD_NAME_SEND_CMD_LINE = "SEND_CMD_LINE";
    /**
     * This value is in turn the start of the next one, which adds _WAVE, so the same prefix
     * ordering applies within this pair.
     */
    static final String CMD_NAME_START_TX_802154_CONTINUOUS = "START_TX_802154_CONTINUOUS";
    static final String CMD_NAME_START_TX_802154_CONTINUOUS_WAVE = "START_TX_802154_CONTINUOUS_WAVE";
    static final String CMD_NAME_START_TX_802154 = "START_TX_802154";
    static final String CMD_NAME_START_RX_802154 = "START_RX_802154";
    static final String CMD_NAME_STOP_TX_802154 = "STOP_TX_802154";
    static final String CMD_NAME_STOP_RX_802154 = "STOP_RX_802154";
    /**
     * These two values hold no Thread marker, GET_CMD_LIST and GET_CMD_PARAM, unlike the data
     * stream flags THREAD_CMD_LIST and THREAD_CMD_PARAM further down.
     */
    static final String CMD_NAME_GET_OT_CMD_LIST = "GET_CMD_LIST";
    static final String CMD_NAME_GET_OT_CMD_PARAM = "GET_CMD_PARAM";
    static final String CMD_NAME_ADV_ENABLE = "ADVERTISING_ENABLE";
    static final String CMD_NAME_ADV_SETUP = "ADVERTISING_SETUP";
    static final String CMD_NAME_ADV_INIT_DEVICE = "ADVERTISING_INIT_DEVICE";
    static final String CMD_NAME_STOP_SCAN = "STOP_SCAN";
    static final String CMD_NAME_PEER_CONNECT = "PEER_CONNECT";
    static final String CMD_NAME_PEER_DISCONNECT = "PEER_DISCONNECT";
    static final String CMD_NAME_PEER_READ = "PEER_READ";
    static final String CMD_NAME_PEER_WRITE = "PEER_WRITE";
    static final String CMD_NAME_PEER_NOTIFY = "PEER_NOTIFY";
    /**
     * Unlike the other command names, these two values repeat the CMD_NAME_ prefix inside the
     * string itself.
     */
    static final String CMD_NAME_START_ADV_802154 = "CMD_NAME_START_ADV_802154";
    static final String CMD_NAME_STOP_ADV_802154 = "CMD_NAME_STOP_ADV_802154";
    static final String CMD_NAME_EXPLORER = "EXPLORER";
    static final String CMD_NAME_PANID_CONFIG = "PANID_CONFIG";
    static final String CMD_NAME_CHANNEL_CONFIG = "CHANNEL_CONFIG";
    static final String CMD_NAME_GET_LQI = "GET_LQI";
    static final String CMD_NAME_GET_ED = "GET_ED";
    static final String CMD_NAME_GET_CCA = "GET_CCA";
    static final String CMD_NAME_START_SNIFFER = "START_SNIFFER";

    // Parameters
    static final String CMD_PARAMETER_COM_PORT = "COM PORT";
    /**
     * Parameter keys mix letter case, for example PA_LEVEL against TX_Channel, and some contain
     * spaces, so equals, being case-sensitive, only matches the exact text written here.
     */
    static final String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    static final String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";
    static final String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
    static final String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
    static final String CMD_PARAMETER_DATA_LENGTH = "Length_Of_Test_Data";
    static final String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
    static final String CMD_PARAMETER_ACI_COMMAND = "ACI_CMD_NAME";
    static final String CMD_PARAMETER_ACI_PARAMETERS = "ACI_CMD_PARAMS";
    static final String CMD_PARAMETER_ACICMD_ADJUST_PARAMS = "ACI_CMD_ADJUST_PARAMS";
    static final String CMD_PARAMETER_PACKET_COUNTER = "Packet_Counter";
    static final String CMD_PARAMETER_SCAN_TYPE = "LE_Scan_Type";
    static final String CMD_PARAMETER_SCAN_INTERVAL = "LE_Scan_Interval";
    static final String CMD_PARAMETER_SCAN_WINDOW = "LE_Scan_Window";
    static final String CMD_PARAMETER_ADDRESS_TYPE = "Own_Address_Type";
    static final String CMD_PARAMETER_FILTER_POLICY = "Scanning_Filter_Policy";
    static final String CMD_PARAMETER_SCAN_ENABLE = "LE_Scan_Enable";
    static final String CMD_PARAMETER_FILTER_DUPLICATE = "Filter_Duplicates";
    static final String CMD_PARAMETER_HAL_WCD_ROLE = "HAL_WCD_Role";
    static final String CMD_PARAMETER_GAP_ROLE = "GAP_Role";
    static final String CMD_PARAMETER_ROLE = "Role";
    /**
     * These two keys are full phrases with spaces and parentheses, so they must be copied
     * character for character to match.
     */
    static final String CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS = "Public Address of the device";
    static final String CMD_PARAMETER_DEVICE_NAME = "ASCII Name of the device (in hexa)";
    static final String CMD_PARAMETER_SERVICE_HANDLE = "Service_Handle";
    static final String CMD_PARAMETER_DEV_NAME_CHAR_HANDLE = "Dev_Name_Char_Handle";
    static final String CMD_PARAMETER_APPEARANCE_CHAR_HANDLE = "Appearance_Char_Handle";
    static final String CMD_PARAMETER_REMOTE_DEVICE_ID = "Remote_Device_Id";
    static final String CMD_PARAMETER_BEACON_PARAM_ADDRESS = "Beacon_Param_Address";
    static final String CMD_PARAMETER_DEVICE_OWN_ADDRESS = "Device_Own_Address";
    static final String CMD_PARAMETER_BEACON_DATA = "Beacon_Data";
    static final String CMD_PARAMETER_FILE_NAME = "File Name";
    static final String CMD_PARAMETER_BEACON_EXTENSION = "Beacon_Extension";
    static final String CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS = "Ota_Flash_Base_Address";
    static final String CMD_PARAMETER_OTA_SCAN_MODE = "Ota_Scan_Mode";
    static final String CMD_PARAMETER_OTA_TARGET_CPU = "Ota_Cpu_Target";
    static final String CMD_PARAMETER_RF_MODE = "RF_Mode";
    static final String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
    static final String CMD_PARAMETER_COMMAND_LINE = "Command_Line";
    static final String CMD_PARAMETER_STRING_VALUE = "String_Value";
    static final String CMD_PARAMETER_OT_COMMAND = "Thread_Command";
    /**
     * The text PHY is also the value of RF_REPORT_PHY, so the same string serves as a parameter
     * key and a report heading.
     */
    static final String CMD_PARAMETER_PHY = "PHY";
    static final String CMD_PARAMETER_MODULATION_INDEX = "Modulation_Index";
    static final String CMD_PARAMETER_ENABLE_ADVERTISE = "Enable_Advertise";
    static final String CMD_PARAMETER_ADV_EVENT_TYPE = "Advertising_Event_Type";
    static final String CMD_PARAMETER_ADV_INTERVAL_MIN = "Adv_Interval_Min";
    static final String CMD_PARAMETER_ADV_INTERVAL_MAX = "Adv_Interval_Max";
    static final String CMD_PARAMETER_ADV_FILTER_POLICY = "Adv_Filter_Policy";
    static final String CMD_PARAMETER_LOCAL_NAME_LENGTH = "Local_Name_Length";
    static final String CMD_PARAMETER_LOCAL_NAME = "Local_Name";
    static final String CMD_PARAMETER_SERVICE_UUID_LENGTH = "Service_UUID_Length";
    static final String CMD_PARAMETER_SERVICE_UUID_LIST = "Service_UUID_List";
    static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN = "Slave_Conn_Interval_Min";
    static final String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX = "Slave_Conn_Interval_Max";
    static final String CMD_PARAMETER_VAL_OFFSET = "Val_Offset";
    static final String CMD_PARAMETER_PEER_ADDRESS_TYPE = "Peer_Address_Type";
    static final String CMD_PARAMETER_PEER_ADDRESS = "Peer_Address";
    static final String CMD_PARAMETER_ADVERTISING_CHANNEL_MAP = "Advertising_Channel_Map";
    static final String CMD_PARAMETER_ADV_DATA = "Advertising_Data";
    static final String CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE = "Peer_Charac_Handle";
    static final String CMD_PARAMETER_PEER_CHARACTERISTIC_DATA = "Peer_Charac_Data";
    static final String CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG = "Peer_Charac_Config";
    static final String CMD_PARAMETER_TX_FRAME = "TX_Frame";
    static final String CMD_PARAMETER_NB_FRAME = "NB_Frame";
    static final String CMD_PARAMETER_OPTION = "Optionnal_Parameter";
    static final String CMD_PARAMETER_NEW_PANID = "New_Panid";
    static final String CMD_PARAMETER_NEW_CHANNEL = "New_Channel";

    static final String CMD_PARAMETER_TYPE_OF_RESULT = "Type_Of_Result";
    static final String CMD_PARAMETER_PRINT_FRAME_RECEIVED = "Print_Frame_Received";

    // Command results
    static final String CMD_RESULT_ERROR = "ERROR";
    /**
     * Two success markers exist: OK here and the digit string 0 on the next line, so a result has
     * to be compared with the one matching the command group that produced it.
     */
    static final String CMD_RESULT_OK = "OK";
    static final String CMD_802154_RESULT_OK = "0";
    static final String CMD_ERROR_NO_RESPONSE = "No response";
    /**
     * These error values are whole sentences, including the space before the exclamation mark
     * here, so only the exact text matches.
     */
    static final String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
    static final String CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE = "The application manages only one DUT and a unique TESTER : no more";
    static final String CMD_ERROR_OPEN_PORT_COM_VERSION_NOT_CORRECT = "Version information is not correct";
    static final String CMD_ERROR_BAD_PARAMETER = "Bad parameter";

    // DATASTREAM Flags
    static final String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
    /**
     * The flags below name whole data streams, while the later item constants name fields inside
     * them; both kinds are plain strings and can share text with command or parameter keys.
     */
    static final String DATASTREAM_ACI_LOG = "ACI_LOGS";
    static final String DATASTREAM_AVAILABLE_ACICMDS = "AVAILABLE_ACICMDS";
    static final String DATASTREAM_ACICMD_DETAILS = "ACICMD_DETAILS";
    static final String DATASTREAM_SCAN_SERVICES = "SCAN_SERVICES";
    static final String DATASTREAM_OTA_FLASH_PROGRESS = "OTA_FLASH_PROGRESS";
    static final String DATASTREAM_CMD_LINE = "CMD_LINE";
    static final String DATASTREAM_802154_RX_RESULT = "RX_RESULT";
    static final String DATASTREAM_802154_TX_RESULT = "TX_RESULT";
    static final String DATASTREAM_OT_CMD_LIST = "THREAD_CMD_LIST";
    static final String DATASTREAM_OT_CMD_PARAM = "THREAD_CMD_PARAM";
    static final String DATASTREAM_GATT_ATTRIBUTE_VALUE = "GATT_ATTRIBUTE_VALUE";
    static final String DATASTREAM_PEER_DISCONNECTION = "PEER_DISCONNECTION";
    static final String DATASTREAM_802154_GET_LQI = "LQI_RESULT";
    static final String DATASTREAM_802154_GET_ED = "ED_RESULT";
    static final String DATASTREAM_802154_GET_CCA = "CCA_RESULT";
    static final String DATASTREAM_802154_CMD_STREAM = "CMD_STREAM";

    // LIST Fields
    static final String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";
    static final String DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING = "ACI commands name";
    /**
     * The text COM PORT equals CMD_PARAMETER_COM_PORT, so a map keyed by strings cannot keep a log
     * item and that parameter apart.
     */
    static final String DATASTREAM_ITEM_ACI_LOG_COM_PORT = "COM PORT";
    static final String DATASTREAM_ITEM_ACI_LOG_NUMBER = "Number";
    static final String DATASTREAM_ITEM_ACI_LOG_TIME_STRING = "Time";
    static final String DATASTREAM_ITEM_ACI_LOG_TYPE_STRING = "Type";
    static final String DATASTREAM_ITEM_ACI_LOG_RAW_STRING = "Raw";
    static final String DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING = "Parameter";
    static final String DATASTREAM_ITEM_ACI_LOG_VALUE_STRING = "Value";
    static final String DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING = "Literal";
    static final String DATASTREAM_ITEM_ACI_LOG_INFO_STRING = "Info";
    static final String DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX = "P";
    static final String DATASTREAM_ITEM_CMD_DETAILS_PARAMETER_STRING = "ACI_Parameter";
    static final String DATASTREAM_ITEM_CMD_DETAILS_VALUE_STRING = "ACI_Value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_LITERAL_STRING = "ACI_Literal";
    static final String DATASTREAM_ITEM_CMD_DETAILS_INFO_STRING = "ACI_Info";
    static final String DATASTREAM_ITEM_CMD_DETAILS_MIN_VALUE_STRING = "ACI_Min_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_MAX_VALUE_STRING = "ACI_Max_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_DEFAULT_VALUE_STRING = "ACI_Default_value";
    static final String DATASTREAM_ITEM_CMD_DETAILS_PICKLIST_STRING = "ACI_Picklist_values";
    static final String DATASTREAM_ITEM_CMD_DETAILS_IS_ENUMERABLE = "ACI_Is_enumerable";
    static final String DATASTREAM_ITEM_CMD_DETAILS_IS_EDITABLE = "ACI_Is_editable";
    static final String DATASTREAM_ITEM_CMD_DETAILS_NEED_CHECK = "ACI_Need_check";
    static final String DATASTREAM_ITEM_CMD_DETAILS_ESCAPE_CHAR = "ACI_Escape_char";
    static final int DATASTREAM_CMD_DETAILS_ACI_ITEM_NB = 12;
    static final String DATASTREAM_ITEM_CMD_DETAILS_SCANSERV_DEVICE_ID = "DEVICE_ID";
    static final String DATASTREAM_ITEM_OTA_FLASH_PROGRESS = "Flash_Progress";
    static final String DATASTREAM_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    static final String DATASTREAM_ITEM_CLI_LOG_LINE = "CLI LINE";
    static final String DATASTREAM_ITEM_CMD_LOG_LINE= "CMD LINE";
    /**
     * Error here differs from CMD_RESULT_ERROR only by case, so equals keeps the two apart while
     * equalsIgnoreCase would treat them as one.
     */
    static final String DATASTREAM_ITEM_ACI_LOG_STATUS_STRING = "Error";
    static final String DATASTREAM_ITEM_RX_TOTAL_NUMBER_OF_PACKETS = "nbPacket";
    static final String DATASTREAM_ITEM_RX_RSSI = "rssi";
    static final String DATASTREAM_ITEM_RX_LQI_LAST_FRAME = "lqiLastFrame";
    static final String DATASTREAM_ITEM_RX_LQI = "lqi";
    static final String DATASTREAM_ITEM_RX_ED = "ed";
    static final String DATASTREAM_ITEM_RX_CCA = "cca";
    static final String DATASTREAM_ITEM_TX_TOTAL_NUMBER_OF_PACKETS = "nbOfTxComplete";
    static final String DATASTREAM_ITEM_TX_TOTAL_NUMBER_OF_PACKET_FAILED = "nbOfTxCompleteButFailed";
    static final String DATASTREAM_ITEM_TX_TOTAL_NUMBER_OF_CSMA_FAILED = "nbOfTxWithCSMAFailed";
    static final String DATASTREAM_ITEM_TX_TOTAL_NUMBER_OF_PACKETS_TIMEOUT = "nbOfTxTimeout";
    static final String DATASTREAM_ITEM_TX_LAST_RESULT = "lastTxResult";
    static final String DATASTREAM_ITEM_TX_CONTINUOUS_MODE_STATE = "continuousModeState";
    /**
     * The RX key has the same text as the TX key above it, continuousModeState, so the value alone
     * cannot say which direction it came from.
     */
    static final String DATASTREAM_ITEM_RX_CONTINUOUS_MODE_STATE = "continuousModeState";
    static final String DATASTREAM_ITEM_TX_RESULT = "result";
    static final String DATASTREAM_ITEM_OT_CMD_LIST_CMD = "DSI_THREAD_SUBCMD";
    static final String DATASTREAM_ITEM_OT_CMD_NAME = "DSI_THREAD_CMD_NAME";
    static final String DATASTREAM_ITEM_OT_CMD_HAS_GETTER = "DSI_THREAD_CMD_IS_GETTER";
    static final String DATASTREAM_ITEM_OT_CMD_INFO = "DSI_THREAD_CMD_INFO";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_NAME = "DSI_THREAD_CMD_PARAM_NAME";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_TYPE = "DSI_THREAD_CMD_PARAM_TYPE";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_MIN = "DSI_THREAD_CMD_PARAM_MIN";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_MAX = "DSI_THREAD_CMD_PARAM_MAX";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_DEFAULT = "DSI_THREAD_CMD_PARAM_DEFAULT";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_OPTIONAL = "DSI_THREAD_CMD_PARAM_OPTIONAL";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_CURRENT_VALUE = "DSI_THREAD_CMD_PARAM_CURRENT_VALUE";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_INFO = "DSI_THREAD_CMD_PARAM_INFO";
    static final String DATASTREAM_ITEM_OT_CMD_PARAM_PICKLIST_STRING = "DSI_THREAD_CMD_PARAM_PICKLIST";
    static final int DATASTREAM_CMD_PARAM_ITEM_NB = 9;
    static final String DATASTREAM_ITEM_ATTRIBUTE_HANDLE = "Attribute Handle";
    static final String DATASTREAM_ITEM_ATTRIBUTE_VALUE = "Attribute Value";
    static final String DATASTREAM_ITEM_CONNECTION_HANDLE = "Connection_Handle";

    // Scripting results
    static final String SCRIPT_LINE_RESPONSE_DONE = "SCRIPT_LINE_RESPONSE_DONE";
    /**
     * The two script line states are distinct strings, each spelling out its own constant name.
     */
    static final String SCRIPT_LINE_RESPONSE_WAITING = "SCRIPT_LINE_RESPONSE_WAITING";

    // Local DATASTREAM FLAGS
    static final String LOCAL_DATASTREAM_ADV_RESPONSE = "DATASTREAM_ADV_RESPONSE";
    static final String LOCAL_DATASTREAM_CHANNEL_UNDER_TEST = "LOCAL_DATASTREAM_CHANNEL_UNDER_TEST";
    static final String LOCAL_DATASTREAM_POWER_LEVEL = "LOCAL_DATASTREAM_POWER_LEVEL";
    static final String LOCAL_DATASTREAM_FRAME_NUMBER = "LOCAL_DATASTREAM_FRAME_NUMBER";
    static final String LOCAL_DATASTREAM_NEW_MEAS = "LOCAL_DATASTREAM_NEW_MEAS";
    static final String LOCAL_DATASTREAM_END_MEAS = "LOCAL_DATASTREAM_END_MEAS";

    // Keywords
    static final String SCRIPT_WAIT = "Wait";
    static final String SCRIPT_SEND = "Send";
    /**
     * Both the separator and the comment marker are one-character strings, and neither is a
     * regular expression metacharacter, so either can go to String.split or a startsWith test
     * without escaping.
     */
    static final String SCRIPT_SEPARATOR = ";";
    static final String SCRIPT_COMMENT = "#";

    // Advertising keywords
    static final String ADDR_TYPE_NONE = "2";
    static final String ADDR_TYPE_PUBLIC = "0";
    static final String ADDR_TYPE_PRIVATE = "1";

    // Report keywords

    static final String RF_REPORT_CHANNEL = "Channel";
    /**
     * Headings put the unit inside the string, with a space before the parenthesis except in
     * PER(%), so any code matching them must copy the exact text.
     */
    static final String RF_REPORT_FREQUENCY = "Frequency (MHz)";
    static final String RF_REPORT_PER = "PER(%)";
    static final String RF_REPORT_RSSI = "RSSI (dBm)";
    static final String RF_REPORT_PA_LEVEL = "PA level";
    static final String RF_REPORT_TX_LEVEL = "TX level (dBm)";
    static final String RF_REPORT_LENGTH_OF_DATA = "Length of data (bytes)";
    static final String RF_REPORT_PACKET_PAYLOAD = "Packet payload";
    static final String RF_REPORT_PHY = "PHY";
    static final String RF_REPORT_LQI = "LQI";


    // OTA Chooser values
    public static final String OTA_SCAN_MODE_ALL = "All";
    public static final String OTA_SCAN_MODE_ADV = "Adv";
    public static final String OTA_SCAN_MODE_PROFILE = "Profile";
    public static final String OTA_TARGET_CPU1  = "Ota_CPU1";
    public static final String OTA_TARGET_CPU2  = "Ota_CPU2";

    /**
     * Casting 0x0D to char gives the ASCII carriage return, decimal 13, held as a char rather than
     * a String.
     */
    public static final char VAL_CARRIAGE_RETURN_CODE = (char) 0x0D;

    // Constructors
    private Constant() {}

}
