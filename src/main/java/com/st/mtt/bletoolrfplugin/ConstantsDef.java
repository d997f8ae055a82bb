/*
 * Holds the plugin's shared constants. These are names and help text for commands and their
 * parameters, status and error text, and data-stream and field names used to report results. It
 * also holds HCI and ACI event codes written as hex strings, OTA UUIDs and a few numeric values.
 * Two enums turn a one-byte id reported by the board into display text by scanning their values in
 * declaration order. Every field here is implicitly public static final, so a class can read them
 * through the interface name or by implementing the interface.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.EHCIEvents;

/**
 * Each String field initialised with a literal is a compile-time constant, and the Java compiler
 * copies its value into every class that reads it. After changing such a value, recompile those
 * classes as well, or they keep the old text.
 */
public interface ConstantsDef
{

    /**
     * Maps a one-byte device identifier to a display name. Ids 0x83 to 0x87 are above 127, so the
     * cast stores them as negative bytes (0x83 becomes -125). A caller must pass the same signed
     * byte, for example (byte) 0x83, because the parameter type is byte.
     */
    enum ST_DEVICE_NAME_TABLE
    {

        P2PSERV1((byte) 0x83, "STM32WB P2P Server 1 / End Device 1 / Throughput Server / Cable Server"),
        P2PSERV2((byte) 0x84, "STM32WB P2P Server 2 / End Device 2"),
        P2PROUT((byte) 0x85, "STM32WB P2P Routeur"),
        FWOTA((byte) 0x86, "STM32WB FW Update OTA Application"),
        WBAUDIO((byte) 0x87, "STM32WB Audio "),
        /**
         * GENERIC uses id 0, so getDeviceName((byte) 0) returns "STM32WB Generic" rather than the
         * empty string.
         */
        GENERIC((byte) 0x0, "STM32WB Generic");

        byte id;
        String name;

        ST_DEVICE_NAME_TABLE(byte id, String name)
        {
            this.id = id;
            this.name = name;

        }

        /**
         * Does a linear scan over values() and returns the name of the first entry whose id equals
         * the argument. An id with no entry, such as (byte) 0x90, gives the empty string, never
         * null.
         */
        public static String getDeviceName(byte id)
        {
            for (ST_DEVICE_NAME_TABLE idIndex : values())
            {
                if (idIndex.id == id)
                {
                    return idIndex.name;
                }
            }
            return "";
        }
    }


    /**
     * Maps a stack-type byte to a short text name. Unlike ST_DEVICE_NAME_TABLE, each constant
     * lists the name first and the id second, to match the constructor below.
     */
    enum STACK_INFO
    {

        /**
         * This entry and INFO_STACK_TYPE_UNKNOW both have id 0x00 and the name "0x00". Because
         * this one is declared first, a lookup of 0 stops here, and UNKNOW is reached only as the
         * fallback in getStackName.
         */
        INFO_STACK_TYPE_NOT_DEFINE("0x00", (byte) 0x00),
        INFO_STACK_TYPE_BLE_STANDARD("BLE_STANDARD", (byte) 0x01),
        INFO_STACK_TYPE_BLE_HCI("BLE_HCI", (byte) 0x02),
        INFO_STACK_TYPE_BLE_LIGHT("BLE_LIGHT", (byte) 0x03),

        INFO_STACK_TYPE_THREAD_FTD("THREAD_FTD", (byte) 0x10),
        INFO_STACK_TYPE_THREAD_MTD("THREAD_MTD", (byte) 0x11),

        INFO_STACK_TYPE_ZIGBEE_FFD("ZIGBEE_FFD", (byte) 0x30),
        INFO_STACK_TYPE_ZIGBEE_RFD("ZIGBEE_RFD", (byte) 0x31),

        INFO_STACK_TYPE_MAC("MAC", (byte) 0x40),

        INFO_STACK_TYPE_BLE_THREAD_FTD_STATIC("BLE_THREAD_FTD_STATIC", (byte) 0x50),

        INFO_STACK_TYPE_802154_LLD_TESTS("802154_LLD_TESTS", (byte) 0x60),
        INFO_STACK_TYPE_802154_PHY_VALID("802154_PHY_VALID", (byte) 0x61),

        INFO_STACK_TYPE_BLE_PHY_VALID("BLE_PHY_VALID", (byte) 0x62),
        INFO_STACK_TYPE_BLE_LLD_TESTS("BLE_LLD_TESTS", (byte) 0x63),
        INFO_STACK_TYPE_BLE_RLV("BLE_RLV", (byte) 0x64),
        INFO_STACK_TYPE_802154_RLV("802154_RLV", (byte) 0x65),

        INFO_STACK_TYPE_BLE_ZIGBEE_FFD_STATIC("BLE_ZIGBEE_FFD_STATIC", (byte) 0x70),

        INFO_STACK_TYPE_UNKNOW("0x00", (byte) 0x00);



        byte id;
        String name;

        /**
         * Argument order is (name, id), the reverse of ST_DEVICE_NAME_TABLE's constructor;
         * swapping them in a new entry will not compile, since the types differ.
         */
        STACK_INFO(String name, byte id)
        {
            this.id = id;
            this.name = name;
        }

        /**
         * Scans in declaration order and returns the first matching name. For example, 0x62 gives
         * "BLE_PHY_VALID". An id with no entry, such as 0x20, falls through to UNKNOW's name
         * "0x00", the same text returned for id 0x00, so the result alone cannot tell an undefined
         * stack from an unrecognised one.
         */
        public static String getStackName(byte id)
        {

            for (STACK_INFO idIndex : values())
            {
                if (idIndex.id == id)
                {
                    return idIndex.name;
                }
            }
            return ConstantsDef.STACK_INFO.INFO_STACK_TYPE_UNKNOW.name;
        }
    }

    enum DeviceCmdId
    {
        OPEN,
        GET_VERSION,
        START_TX,
        TEST_ONLY_CMD,
    }

    String PLUGIN_NAME = "BLE Tool RF Plugin";

    // ***************************************************************************
    // *** Text to be presented on the Commande Area

    // List of commands
    String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    String CMD_NAME_OPEN_COM_PORT = "OPEN_COM_PORT";
    String CMD_NAME_CLOSE_COM_PORT = "CLOSE_COM_PORT";
    String CMD_NAME_GET_VERSIONS = "GET_VERSIONS";
    String CMD_NAME_START_TONE = "START_TONE";
    String CMD_NAME_STOP_TONE = "STOP_TONE";
    String CMD_NAME_START_TX = "START_TX";
    String CMD_NAME_START_RX = "START_RX";
    String CMD_NAME_STOP_TX = "STOP_TX";
    String CMD_NAME_STOP_RX = "STOP_RX";
    String CMD_NAME_ACI_CMD = "ACI_CMD";
    /**
     * The text value is "HCI_RESET", not the constant's own name; only the value is visible as
     * text.
     */
    String CMD_NAME_HW_RESET_CMD = "HCI_RESET";
    String CMD_NAME_GET_ACICMD_DETAILS = "GET_ACICMD_DETAILS";
    String CMD_NAME_CHECK_ACICMD_DETAILS = "CHECK_ACICMD_DETAILS";
    String CMD_NAME_STOP_SCAN = "STOP_SCAN";
    String CMD_NAME_SCAN_OTA_DEVICES = "SCAN_OTA_DEVICES";
    String CMD_NAME_CONFIGURE_OTA_DEVICE = "CONFIGURE_OTA_DEVICE";
    String CMD_NAME_FLASH_OTA_DEVICE = "FLASH_OTA_DEVICE";
    String CMD_NAME_CONFIGURE_ONLINE_BEACON = "CONFIGURE_ONLINE_BEACON";
    String CMD_NAME_CONFIGURE_OFFLINE_BEACON = "CONFIGURE_OFFLINE_BEACON";
    String CMD_NAME_GET_RSSI = "GET_RSSI";
    /**
     * The value "START_RX_RSSI" is shorter than the constant name, and CMD_NAME_ADV_ENABLE below
     * holds "ADVERTISING_ENABLE". Go by the value when matching text.
     */
    String CMD_NAME_START_RX_FOR_RSSI = "START_RX_RSSI";
    String CMD_NAME_STOP_RX_FOR_RSSI = "STOP_RX_RSSI";
    String CMD_NAME_ADV_ENABLE = "ADVERTISING_ENABLE";
    String CMD_NAME_ADV_INIT_DEVICE = "ADVERTISING_INIT_DEVICE";
    String CMD_NAME_ADV_SETUP = "ADVERTISING_SETUP";
    String CMD_NAME_PEER_CONNECT = "PEER_CONNECT";
    String CMD_NAME_PEER_DISCONNECT = "PEER_DISCONNECT";
    String CMD_NAME_PEER_READ = "PEER_READ";
    String CMD_NAME_PEER_WRITE = "PEER_WRITE";
    String CMD_NAME_PEER_NOTIFY = "PEER_NOTIFY";

    // help Messages for each command
    String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";
    String CMD_HELP_OPEN_COM_PORT = "Open the serial link with the board on the defined port com ";
    String CMD_HELP_CLOSE_COM_PORT = "Close the serial link with the board on the defined port com ";
    String CMD_HELP_GET_VERSIONS = "Get firmware and board versions";
    String CMD_HELP_START_TONE = "Start Tone";
    String CMD_HELP_STOP_TONE = "Stop Tone";
    String CMD_HELP_ACICMD = "Container to send an isolate ACI command";
    String CMD_HELP_START_TX = "Start transimission";
    String CMD_HELP_START_RX = "Start reception";
    String CMD_HELP_STOP_RX = "Stop reception";
    String CMD_HELP_STOP_TX = "Stop emission";
    String CMD_HELP_HW_RESET = "HCI Reset";
    String CMD_HELP_GET_ACICMD_DETAILS = "Command to get verbose details of one ACI command";
    String CMD_HELP_CHECK_ACICMD_DETAILS = "Command to check the parameters of one ACI command";
    String CMD_HELP_SCAN_OTA_DEVICES = "Scan for neighbour devices in order to select one for OTA update";
    String CMD_HELP_STOP_SCAN = "Stop the scan process";
    String CMD_HELP_FLASH_OTA_DEVICE = "Flash a OTA device.";
    String CMD_HELP_CONFIGURE_OTA_DEVICE = "Configure an OTA enabled device in OTA downlaod mode";
    String CMD_HELP_INIT_DEVICE = "GAP and GATT device initialization";
    String CMD_HELP_CONFIGURE_ONLINE_BEACON = "Configure online beacon";
    String CMD_HELP_CONFIGURE_OFFLINE_BEACON = "Configure offline beacon";
    String CMD_HELP_CONFIGURE_OTA_BEACON = "Configure ota beacon";
    String CMD_HELP_GET_RSSI = "Get RSSI measurement";
    String CMD_HELP_START_RX_FOR_RSSI = "HAL_START_RX in order to be able to get RSSI";
    String CMD_HELP_STOP_RX_FOR_RSSI = "HAL_STOP_RX";
    String CMD_HELP_ADV_ENABLE = "Enable or disable the advertising signal";
    String CMD_HELP_ADV_INIT_DEVICE = "Set role of device, Adress if public and set the tx power leve for advertising";
    String CMD_HELP_ADV_SETUP = "Configure the discoverage mode, advertising type, filter policy ...";
    String CMD_HELP_PEER_CONNECT = "connect to peer device and return peer profile";
    String CMD_HELP_PEER_DISCONNECT = "disconnect the peer device";
    String CMD_HELP_PEER_READ = "read characteristic of a connected peer device";
    String CMD_HELP_PEER_WRITE = "write characteristic of a connected peer device";
    String CMD_HELP_PEER_NOTIFY = "set notificaiton for a characteristic of a connected peer device";


    // list of command parameters
    String CMD_PARAMETER_COM_PORT = "COM PORT";
    /**
     * Parameter labels mix styles: upper case, mixed case such as TX_Channel, and spaces as in
     * "COM PORT". Any exact String comparison must use the value exactly as written here.
     */
    String CMD_PARAMETER_PA_LEVEL = "PA_LEVEL";
    String CMD_PARAMETER_CHANNEL_ID = "CHANNEL_ID";
    String CMD_PARAMETER_TX_CHANNEL = "TX_Channel";
    String CMD_PARAMETER_RX_CHANNEL = "RX_Channel";
    String CMD_PARAMETER_LENGTH_OF_TEST_DATA = "Length_Of_Test_Data";
    String CMD_PARAMETER_PACKET_PAYLOAD = "Packet_Payload";
    String CMD_PARAMETER_ACICMD_NAME = "ACI_CMD_NAME";
    String CMD_PARAMETER_ACICMD_PARAMETERS = "ACI_CMD_PARAMS";
    String CMD_PARAMETER_ACICMD_ADJUST_PARAMS = "ACI_CMD_ADJUST_PARAMS";
    String CMD_PARAMETER_TX_PACKET_COUNTER = "Packet_Counter";
    String CMD_PARAMETER_RX_NUMBER_OF_PACKETS = "Number_Of_Packets";
    String CMD_PARAMETER_SCAN_TYPE = "LE_Scan_Type";
    String CMD_PARAMETER_SCAN_INTERVAL = "LE_Scan_Interval";
    String CMD_PARAMETER_SCAN_WINDOW = "LE_Scan_Window";
    /**
     * Same text, "Own_Address_Type", as CMD_PARAMETER_OWN_ADDRESS_TYPE further down, so a lookup
     * by label text cannot tell these two constants apart.
     */
    String CMD_PARAMETER_ADDRESS_TYPE = "Own_Address_Type";
    String CMD_PARAMETER_FILTER_POLICY = "Scanning_Filter_Policy";
    String CMD_PARAMETER_SCAN_ENABLE = "LE_Scan_Enable";
    String CMD_PARAMETER_FILTER_DUPLICATES = "Filter_Duplicates";
    String CMD_PARAMETER_HAL_WCD_ROLE = "HAL_WCD_Role";
    String CMD_PARAMETER_GAP_ROLE = "GAP_Role";
    String CMD_PARAMETER_ROLE = "Role";
    /**
     * This label and the next are descriptive phrases with spaces rather than identifiers. The
     * device name label says the name is given as hexadecimal text.
     */
    String CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS = "Public Address of the device";
    String CMD_PARAMETER_DEVICE_NAME = "ASCII Name of the device (in hexa)";
    String CMD_PARAMETER_SERVICE_HANDLE = "Service_Handle";
    String CMD_PARAMETER_DEV_NAME_CHAR_HANDLE = "Dev_Name_Char_Handle";
    String CMD_PARAMETER_APPEARANCE_CHAR_HANDLE = "Appearance_Char_Handle";
    String CMD_PARAMETER_REMOTE_DEVICE_ID = "Remote_Device_Id";
    String CMD_PARAMETER_BEACON_PARAM_ADDRESS = "Beacon_Param_Address";
    String CMD_PARAMETER_DEVICE_OWN_ADDRESS = "Device_Own_Address";
    String CMD_PARAMETER_BEACON_DATA = "Beacon_Data";
    String CMD_PARAMETER_FILE_NAME = "File Name";
    String CMD_PARAMETER_BEACON_EXTENSION = "Beacon_Extension";
    String CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS = "Ota_Flash_Base_Address";
    String CMD_PARAMETER_OTA_SCAN_MODE = "Ota_Scan_Mode";
    String CMD_PARAMETER_OTA_TARGET_CPU = "Ota_Cpu_Target";
    String CMD_PARAMETER_RF_MODE = "RF_Mode";
    String CMD_PARAMETER_DEVICE_ROLE = "Device_Role";
    /**
     * The only single-character value among the parameter constants. If passed to String.split it
     * is read as a regular expression, where ';' has no special meaning.
     */
    String CMD_PARAMETER_ACICMD_SEPARATOR = ";";
    String CMD_PARAMETER_FREQUENCY_OFFSET = "Frequency_Offset";
    String CMD_PARAMETER_PHY = "PHY";
    String CMD_PARAMETER_MODULATION_INDEX = "Modulation_Index";
    String CMD_PARAMETER_ENABLE_ADVERTISE = "Enable_Advertise";
    String CMD_PARAMETER_ADV_EVENT_TYPE = "Advertising_Event_Type";
    String CMD_PARAMETER_ADV_INTERVAL_MIN = "Adv_Interval_Min";
    String CMD_PARAMETER_ADV_INTERVAL_MAX = "Adv_Interval_Max";
    String CMD_PARAMETER_OWN_ADDRESS_TYPE = "Own_Address_Type";
    String CMD_PARAMETER_ADV_FILTER_POLICY = "Adv_Filter_Policy";
    String CMD_PARAMETER_LOCAL_NAME_LENGTH = "Local_Name_Length";
    String CMD_PARAMETER_LOCAL_NAME = "Local_Name";
    String CMD_PARAMETER_SERVICE_UUID_LENGTH = "Service_UUID_Length";
    String CMD_PARAMETER_SERVICE_UUID_LIST = "Service_UUID_List";
    String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN = "Slave_Conn_Interval_Min";
    String CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX = "Slave_Conn_Interval_Max";
    String CMD_PARAMETER_VAL_OFFSET = "Val_Offset";
    String CMD_PARAMETER_PEER_ADDRESS_TYPE = "Peer_Address_Type";
    String CMD_PARAMETER_PEER_ADDRESS = "Peer_Address";
    String CMD_PARAMETER_ADVERTISING_CHANNEL_MAP = "Advertising_Channel_Map";
    String CMD_PARAMETER_ADV_DATA = "Advertising_Data";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE = "Peer_Charac_Handle";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_DATA = "Peer_Charac_Data";
    String CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG = "Peer_Charac_Config";


    // Output Log status
    String CMD_RESULT_OK = "OK";
    /**
     * Together with CMD_RESULT_OK, these are the two status words for the output log.
     */
    String CMD_RESULT_ERROR = "ERROR";

    // Error Messages
    String CMD_ERROR_NO_RESPONSE = "No response";
    String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
    String CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE = "The application manages only one DUT and a unique TESTER : no more";
    String CMD_ERROR_OPEN_PORT_COM_FAILED = "Failure to open COM port";
    String CMD_ERROR_WRONG_COMMAND = "Command is not correct";
    String CMD_ERROR_WRONG_PARAMETER = "Parameter not correct";
    String CMD_ERROR_WRONG_FILE = "File not correct";
    String CMD_ERROR_PEER_DEVICE_NOT_DETECTED = "Device not detected";
    String CMD_ERROR_UNDEFINED = "Error";
    String CMD_ERROR_WRONG_PORT = "Wrong port";

    // ***************************************************************************
    // *** Name of the Datastreams and the field associated to report results mainly

    // List of DS or field name
    String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
    /**
     * Data-stream names; the field names carried in each stream are declared further down under
     * matching prefixes.
     */
    String DATASTREAM_ACI_LOG = "ACI_LOGS";
    String DATASTREAM_AVAILABLE_ACICMDS = "AVAILABLE_ACICMDS";
    String DATASTREAM_ACICMD_DETAILS = "ACICMD_DETAILS";
    String DATASTREAM_SCAN_SERVICES = "SCAN_SERVICES";
    String DATASTREAM_OTA_FLASH_PROGRESS = "OTA_FLASH_PROGRESS";
    String DATASTREAM_CMD_LINE = "CMD_LINE";
    String DATASTREAM_GATT_ATTRIBUTE_VALUE = "GATT_ATTRIBUTE_VALUE";
    String DATASTREAM_PEER_DISCONNECTION = "PEER_DISCONNECTION";

    // ***************************************************************************
    // *** Name of the filed in DS returned by CLI OK
    String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";

    /**
     * Same text, "COM PORT", as CMD_PARAMETER_COM_PORT, so the parameter label and the log field
     * name are equal strings.
     */
    String DATASTREAM_ITEM_ACI_LOG_COM_PORT = "COM PORT";
    String DATASTREAM_ITEM_ACI_LOG_NUMBER = "Number";
    String DATASTREAM_ITEM_ACI_LOG_TIME_STRING = "Time";
    String DATASTREAM_ITEM_ACI_LOG_TYPE_STRING = "Type";
    String DATASTREAM_ITEM_ACI_LOG_RAW_STRING = "Raw";
    String DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING = "Parameter";
    String DATASTREAM_ITEM_ACI_LOG_VALUE_STRING = "Value";
    String DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING = "Literal";
    String DATASTREAM_ITEM_ACI_LOG_INFO_STRING = "Info";

    /**
     * Same value, "P", as DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX below, so log and details
     * parameter keys begin alike.
     */
    String DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX = "P";

    /**
     * The details fields repeat the ACI log fields with an "ACI_" prefix. They add the minimum,
     * maximum and default value, the picklist, three flags and an escape character, which describe
     * the parameters of a single command.
     */
    String DATASTREAM_ITEM_ACICMD_DETAILS_NUMBER = "ACI_Number";
    String DATASTREAM_ITEM_ACICMD_DETAILS_TIME_STRING = "ACI_Time";
    String DATASTREAM_ITEM_ACICMD_DETAILS_TYPE_STRING = "ACI_Type";
    String DATASTREAM_ITEM_ACICMD_DETAILS_RAW_STRING = "ACI_Raw";
    String DATASTREAM_ITEM_ACICMD_DETAILS_PARAMETER_STRING = "ACI_Parameter";
    String DATASTREAM_ITEM_ACICMD_DETAILS_VALUE_STRING = "ACI_Value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_LITERAL_STRING = "ACI_Literal";
    String DATASTREAM_ITEM_ACICMD_DETAILS_INFO_STRING = "ACI_Info";
    String DATASTREAM_ITEM_ACICMD_DETAILS_MIN_VALUE_STRING = "ACI_Min_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_MAX_VALUE_STRING = "ACI_Max_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_DEFAULT_VALUE_STRING = "ACI_Default_value";
    String DATASTREAM_ITEM_ACICMD_DETAILS_PICKLIST_STRING = "ACI_Picklist_values";
    String DATASTREAM_ITEM_ACICMD_DETAILS_IS_ENUMERABLE = "ACI_Is_enumerable";
    String DATASTREAM_ITEM_ACICMD_DETAILS_IS_EDITABLE = "ACI_Is_editable";
    String DATASTREAM_ITEM_ACICMD_DETAILS_NEED_CHECK = "ACI_Need_check";
    String DATASTREAM_ITEM_ACICMD_DETAILS_ESCAPE_CHAR = "ACI_Escape_char";
    String DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX = "P";
    int OFFSET_TO_BYPASS_THIRD_FIRST_PARAMETERS = 3;
    int CHARS_TO_FORGET = 2;
    String DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING = "ACI commands name";

    // ***************************************************************************
    // *** Name of the filed in DS returned by CLI OK
    String DSITEM_SCANSERV_DEVICE_ID = "DEVICE_ID";
    String DSITEM_OTAFLASHPROGRESS = "Flash_Progress";


    /**
     * Field names for command-line log lines; these values contain spaces.
     */
    String DS_ITEM_CLI_LOG_COM_PORT = "CLI COM PORT";
    String DS_ITEM_CLI_LOG_LINE = "CLI LINE";

    /**
     * Handle and value field names carrying a GATT attribute; their values contain spaces.
     */
    String DS_ITEM_ATTRIBUTE_HANDLE = "Attribute Handle";
    String DS_ITEM_ATTRIBUTE_VALUE = "Attribute Value";

    // ***************************************************************************
    // ACI commands parameters(response or asynch event)
    String ACICMD_PARAM_OP_CODE_NAME = "Op_Code";
    String ACICMD_PARAM_EVENT_CODE_NAME = "Event_Code";
    String ACICMD_PARAM_SUB_EVENT_CODE_NAME = "Subevent_code";
    String ACICMD_PARAM_EVENT_COMMAND_OPCODE_NAME = "Command_Opcode";
    String ACICMD_PARAM_EVENT_CONNECTION_HANDLE = "Connection_Handle";
    /**
     * Holds the same text, "Ecode", as ACICMD_PARAM_EVENT_ECODE below.
     */
    String ACICMD_PARAM_EVENT_ECODE_NAME = "Ecode";
    String ACICMD_PARAM_EVENT_TYPE_NAME = "Event_Type";
    String ACICMD_PARAM_EVENT_NUM_REPORTS_NAME = "Num_Reports";
    String ACICMD_PARAM_EVENT_ADDRESS_NAME = "Address";
    /**
     * Same text, "Peer_Address", as CMD_PARAMETER_PEER_ADDRESS, so an event field and a command
     * parameter share one label.
     */
    String ACICMD_PARAM_EVENT_PEER_ADDRESS_NAME = "Peer_Address";
    String ACICMD_PARAM_EVENT_ADDRESS_TYPE = "Address_Type";
    String ACICMD_PARAM_EVENT_LENGTH_DATA_NAME = "Length";
    String ACICMD_PARAM_EVENT_DATA_NAME = "Data";
    String ACICMD_PARAM_EVENT_FORMAT = "Format";
    String ACICMD_PARAM_EVENT_DATA_LENGTH = "Data_Length";
    String ACICMD_PARAM_EVENT_EVENT_DATA_LENGTH = "Event_Data_Length";
    String ACICMD_PARAM_EVENT_HANDLE_UUID_PAIR = "Handle_UUID_Pair";
    String ACICMD_PARAM_EVENT_HANDLE_VALUE_PAIR_LENGTH = "Handle_Value_Pair_Length";
    String ACICMD_PARAM_EVENT_HANDLE_VALUE_PAIR = "Handle_Value_Pair";
    String ACICMD_PARAM_EVENT_ECODE = "Ecode";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_VALUE = "Attribute_value";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_HANDLE = "Attribute_handle";
    String ACICMD_PARAM_EVENT_ATTRIBUTE_VALUE_LENGTH = "Attribute_Value_Length";

    // Version information response parameters
    String ACICMD_PARAM_HCI_VERSION_NAME = "HCI_Version";
    String ACICMD_PARAM_HCI_REVISION_NAME = "HCI_Revision";
    String ACICMD_PARAM_LMP_VERSION_NAME = "LMP/PAL_Version";
    String ACICMD_PARAM_LMP_SUBVERSION_NAME = "LMP/PAL_Subversion";
    String ACICMD_PARAM_MANUFACTURER_NAME = "Manufacturer_Name";

    String ACICMD_PARAM_STATUS = "Status";
    String ACICMD_PARAM_REGISTER_VALUE = "Value";

    /**
     * Standard Bluetooth HCI event codes, stored as "0x" followed by two upper-case hex digits.
     * String.equals is case-sensitive, so text such as "0x0e" will not match these values.
     */
    String EVENT_CODE_COMMAND_COMPLETE = "0x0E";
    String EVENT_CODE_COMMAND_STATUS = "0x0F";
    String EVENT_CODE_LE_META_EVENT = "0x3E";
    String EVENT_CODE_HCI_VENDOR_SPECIFIC = "0xFF";
    String EVENT_CODE_DISCONNECTION_COMPLETE = "0x05";

    /**
     * Vendor event codes written as four upper-case hex digits after "0x". The GATT and ATT events
     * share the high byte 0x0C, while the GAP procedure-complete event uses 0x04.
     */
    String ACI_GAP_PROC_COMPLETE_EVENT = "0x0407";
    String ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT = "0x0C0A";
    String ACI_ATT_READ_BY_TYPE_RESP_EVENT = "0x0C06";
    String ACI_ATT_FIND_INFO_RESP_EVENT = "0x0C04";
    String ACI_ATT_READ_RESP_EVENT = "0x0C07";
    String ACI_GATT_PROC_COMPLETE_EVENT = "0x0C10";
    String ACI_GATT_INDICATION_EVENT = "0x0C0E";
    String ACI_GATT_NOTFICATION_EVENT = "0x0C0F";
    String ACI_GATT_TX_POOL_AVAILABLE_EVENT = "0x0C16";
    String ACI_GATT_ERROR_RESP_EVENT = "0x0C11";


    // ACI command type
    int ACI_UNKNOWN_CMD_TYPE = 0;
    /**
     * Integer command categories; 0 marks an unknown type, and 1 to 6 are the known kinds.
     */
    int ACI_HCI_CMD_TYPE = 1;
    int ACI_HAL_CMD_TYPE = 2;
    int ACI_L2CAP_CMD_TYPE = 3;
    int ACI_GAP_CMD_TYPE = 4;
    int ACI_GATT_CMD_TYPE = 5;
    int ACI_VS_CMD_TYPE = 6;
    // HCI event type
    String ACICMD_HCI_VENDOR_EVENT = EHCIEvents.HCI_VENDOR_EVENT.getLiteral();
    String ACICMD_HCI_LE_META_EVENT = EHCIEvents.HCI_LE_META_EVENT.getLiteral();
    String ACICMD_DISCONNECTION_COMPLETE_EVENT = EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT.getLiteral();
    String ACICMD_HCI_ENCRYPTION_CHANGE_EVENT = EHCIEvents.HCI_ENCRYPTION_CHANGE_EVENT.getLiteral();


    int IOSTREAM_BUFFER_SIZE = 2048;

    // log keyword
    String LOG_BEGIN = "BEGIN";
    String LOG_END = "END";
    /**
     * Log keywords. BEGIN and END are single words, while this one is a phrase that includes
     * spaces and a colon.
     */
    String LOG_RETURN_WAIT_MORE_EVENT = "return : wait more event";

    // *****************************************************************************
    // Command parmaters mnemonics and pre-defined values
    String CMD_PARAM_RF_MODE_BLE = "MODE_BLE";
    /**
     * Text values for the RF mode parameter, one per radio mode.
     */
    String CMD_PARAM_RF_MODE_THREAD = "MODE_THREAD";
    String CMD_PARAM_RF_MODE_802154 = "MODE_802154";

    /**
     * The two device roles. The error text CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE refers to
     * the same pair: one DUT and one TESTER.
     */
    String CMD_PARAM_DEVICE_ROLE_DUT = "DUT";
    String CMD_PARAM_DEVICE_ROLE_TESTER = "TESTER";

    // Address types
    String ADDR_TYPE_NONE = "2";
    /**
     * Address types are kept as decimal digit strings, not numbers. NONE is declared first but
     * holds "2", after public "0" and private "1".
     */
    String ADDR_TYPE_PUBLIC = "0";
    String ADDR_TYPE_PRIVATE = "1";

    /**
     * Uses the same "0x" plus two-digit hex text format as the event codes above.
     */
    String ACI_RESP_SUCCESS = "0x00";

    // Length and size parameter names
    String PARAM_LENGTH = "LENGTH";
    /**
     * Upper-case names of parameters that carry a length or count.
     */
    String PARAM_LOCAL_NAME_LENGTH = "LOCAL_NAME_LENGTH";
    String PARAM_SERVICE_UUID_LENGTH = "SERVICE_UUID_LENGTH";
    String PARAM_CHAR_VALUE_LENGTH01 = "CHAR_VALUE_LENGTH01";
    String PARAM_ATTR_VAL_LEN_GATT = "ATTR_VAL_LEN_GATT";
    String PARAM_VAL_LEN = "VAL_LEN";
    String PARAM_CHAR_DESC_VALUE_LENGTH = "CHAR_DESC_VALUE_LENGTH";
    String PARAM_ADV_DATA_LENGTH = "ADV_DATA_LENGTH";
    String PARAM_NUM_WHITELIST_ENTRIES = "NUM_WHITELIST_ENTRIES";
    String PARAM_ADV_DATA_LEN = "ADV_DATA_LEN";
    String PARAM_VAL_UPDATE_LENGTH = "VAL_UPDATE_LENGTH";
    String PARAM_ATT_VAL_LEN = "ATT_VAL_LEN";
    String PARAM_DESC_VAL_LEN = "DESC_VAL_LEN";
    String PARAM_ATTR_VAL_LEN_ATT = "ATTR_VAL_LEN_ATT";
    /**
     * These two values are lower case and the first contains a space, unlike the upper-case names
     * above.
     */
    String PARAM_VARIABLE_SIZE_PARAM = "variable size";
    String PARAM_TABLE_PARAM = "table";
    String PARAM_OOB_DATA_LEN = "OOB_DATA_LEN";
    String PARAM_NUM_OF_RESOLVING_LIST_ENTRIES = "NUM_OF_RESOLVING_LIST_ENTRIES";
    String PARAM_NUM_HANDLES = "NUM_HANDLES";

    // *****************************************************************************
    // for OTA
    String OTA_SERVICE_UUID = "0000FE20CC7A482A984A7F2ED5B3E58F";
    /**
     * Each UUID is 32 hex digits, that is, a 128-bit UUID written without dashes. The four
     * characteristic UUIDs share their last 24 digits and differ only in the first eight, while
     * the service UUID ends differently.
     */
    String OTA_REBOOT_REQUEST_UUID = "0000FE118E2245419D4C21EDAE82ED19";
    String OTA_BASE_ADDRESS_UUID = "0000FE228E2245419D4C21EDAE82ED19";
    String OTA_RAW_DATA_UUID = "0000FE248E2245419D4C21EDAE82ED19";
    String OTA_INDICATE_UUID = "0000FE238E2245419D4C21EDAE82ED19";

    /**
     * Scan modes for the OTA scan parameter.
     */
    String OTA_SCAN_MODE_ALL = "All";
    String OTA_SCAN_MODE_ADV = "Adv";
    String OTA_SCAN_MODE_PROFILE = "Profile";

    /**
     * Values for the OTA target CPU parameter.
     */
    String OTA_TARGET_CPU1 = "Ota_CPU1";
    String OTA_TARGET_CPU2 = "Ota_CPU2";

    /**
     * A single bit, bit 13, so a value is tested with (info & ST_DEVICE_INFO_OTA_REBOOT_MASK) !=
     * 0.
     */
    int ST_DEVICE_INFO_OTA_REBOOT_MASK = 0x2000;
    /**
     * Numerically equal to FWOTA's id, but as an int it is 134 while FWOTA's byte field holds
     * -122. Comparing the two needs a (byte) cast on this value, or & 0xFF on the byte.
     */
    int ST_DEVICE_INFO_OTA_LOADER_ID = 0x86;
    /**
     * 255 as an int but -1 once cast to byte, so the same sign care applies when comparing it with
     * a byte value.
     */
    int ST_DEVICE_INFO_UNDEFINED = 0xFF;
}
