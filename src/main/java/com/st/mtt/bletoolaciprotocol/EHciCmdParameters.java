/*
 * Each constant describes one field of a command or event as a display name, a byte width and an
 * info text, plus the editing attributes derived from them. The three shorter constructors forward
 * to the eight-argument one with nulls. That constructor replaces each null: widthValue turns the
 * width into all-zero or all-FF hex text for the minimum and maximum, the default comes from the
 * first picklist entry or from the minimum, and the flags follow from the length and from whether
 * a picklist was passed. The attributes are set once when the enum initializes, and the shown code
 * only reads them afterwards through the getters.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Parameters of the commands and of the Command Complete return lists, as named by the command
 * tables (EHciCmd, EHalCmd, EGAPCmd, EGATTCmd, EL2CAPCmd) and by EHCIEvents. Each one has a
 * display name, a length in bytes (little-endian on the wire) and an info text, and the
 * attributes that the command details publish: min, max and default value (hex text, by width
 * from Constant unless given), picklist (values separated by ';'), editable, enumerable,
 * need-check and escape value (a value that skips the range check).
 * <p>
 * A length of Constant.VARIABLE_LENGTH marks a field of variable size. Such a field needs a check,
 * because the length field before it follows its value. A parameter of length 0 consumes no
 * bytes and takes no value.
 */
public enum EHciCmdParameters {

	// Event fields
	STATUS("Status", 1, "Status of the command: 0x00 success, else an error code"),
	/**
	 * Passes min, max and default explicitly, so widthValue's result is replaced for both bounds.
	 * No picklist is given, so the field is not enumerable and its picklist is stored as the empty
	 * string.
	 */
	CONNECTION_HANDLE("Connection_Handle", 2, "Connection handle", Constant.VAL_00_2X, "0x0EFF", Constant.VAL_00_2X),
	REASON("Reason", 1, "Reason of the disconnection"),
	ENCRYTION_ENABLED("ENCRYTION_ENABLED", 1, "Encryption enabled: 0x00 off, 0x01 on"),
	VERSION("Version", 1, "Version of the remote controller"),
	MANUFACTURER_NAME("Manufacturer_Name", 2, "Company identifier of the manufacturer"),
	SUBVERSION("Subversion", 2, "Subversion of the remote controller"),
	NUM_HCI_COMMAND_PACKETS("Num_HCI_Command_Packets", 1, "Number of command packets the host may send"),
	COMMAND_OPCODE("Command_Opcode", 2, "Opcode of the command this event answers"),
	HARDWARE_CODE("HARDWARE_CODE", 1, "Hardware error code"),
	NUMBER_OF_HANDLES("Number_of_Handles", 1, "Number of connection handles in the event"),
	HC_NUM_OF_COMPLETED_PACKETS("HC_Num_Of_Completed_Packets", 2, "Number of packets completed since the last event"),
	LINK_TYPE("Link_Type", 1, "Link type: 0x00 synchronous, 0x01 ACL"),
	SUBEVENT_CODE("Subevent_code", 1, "LE meta subevent code"),
	ECODE("Ecode", 2, "Vendor event code"),
	/**
	 * Marker of the event lists: the rest of the event, parsed from the command or event tables.
	 */
	RETURN_PARAMETERS("Return_Parameters", 0, "Return parameters"),
	/**
	 * Its info is PARAM_CODE_UNKNOW, which the parser reads as "consumes no bytes".
	 */
	PARAM_CODE_UNKNOW("paramCode_unknow", 0, "PARAM_CODE_UNKNOW"),

	// HAL
	REVISION_NUMBER("Build_Number", 2, "Firmware build number"),
	/**
	 * Picklist form: min and max come from widthValue for one byte (Constant.VAL_0X00 and
	 * Constant.VAL_0XFF). No default is given, so the default becomes the first entry, "0x00", and
	 * enumerable is set.
	 */
	OFFSET_WRITE_CONFIG("Offset", 1, "Offset of the configuration data to write", "0x00;0x08;0x10;0x18;0x2C;0x2D;0x2E"),
	LENGTH("Length", 1, "Length of the data in bytes"),
	/**
	 * Variable size: the constructor clears the minimum to "", sets the default to
	 * Constant.VAL_0X00 and raises needCheck. The maximum still comes from widthValue, with
	 * Constant.VARIABLE_LENGTH as the width.
	 */
	VALUE("Value", Constant.VARIABLE_LENGTH, "Data value"),
	OFFSET_READ_CONFIG("Offset", 1, "Offset of the configuration data to read", "0x00;0x08;0x10;0x18;0x80"),
	EN_HIGH_POWER("EN_HIGH_POWER", 1, "0x00 normal power, 0x01 high power", "0x00;0x01"),
	PA_LEVEL("PA_LEVEL", 1, "Power amplifier output level", Constant.VAL_0X00, "0x23", "0x1F"),
	PACKET_COUNTER("Packet_Counter", 4, "Number of packets transmitted"),
	CHANNEL_ID("CHANNEL_ID", 1, "RF channel (0x00 to 0x27)", Constant.VAL_0X00, "0x27", Constant.VAL_0X00),
	FREQUENCY_OFFSET("Frequency_Offset", 1, "Frequency offset of the tone"),
	/**
	 * Width 8 has its own case in widthValue, so the bounds are Constant.VAL_00_8X and
	 * Constant.VAL_FF_8X, and the default equals the minimum.
	 */
	LINK_STATUS("Link_Status", 8, "State of the 8 links"),
	/**
	 * Width 16 maps to Constant.VAL_00_16X and Constant.VAL_FF_16X in widthValue.
	 */
	CONNECTION_HANDLE_16_LINK_STATUS("Link_Connection_Handle", 16, "Connection handles of the 8 links"),
	RADIO_ACTIVITY_MASK("Radio_Activity_Mask", 2, "Radio activities that raise an end of radio activity event"),
	ANCHOR_INTERVAL("Anchor_Interval", 4, "Anchor period in units of 625 us"),
	MAX_SLOT("Max_Free_Slot", 4, "Maximum free slot in units of 625 us"),
	EVENT_MASK("HAL_Event_Mask", 4, "Mask of the HAL events"),
	ALLOCATED_FOR_TX("Allocated_For_TX", 2, "Memory blocks allocated for transmission"),
	ALLOCATED_FOR_RX("Allocated_For_RX", 2, "Memory blocks allocated for reception"),
	ALLOCATED_MBLOCKS("Allocated_MBlocks", 2, "Memory blocks allocated in total"),
	REGISTER_ADDRESS("Register_Address", 1, "Address of the radio register to read"),
	RADIO_REGISTER_VALUE("Register_Value", 1, "Value of the radio register"),
	REGISTER_ADDRESS_WRITTEN("Register_Address", 1, "Address of the radio register to write"),
	REGISTER_VALUE("Register_Value", 1, "Value to write"),
	/**
	 * Width 3 has no case in widthValue, so its loop builds the bounds: min "0x000000" and max
	 * "0xFFFFFF". The default copies the min.
	 */
	RAW_RSSI_VALUE("RSSI_Value", 3, "Raw RSSI value"),
	RX_CHANNEL("RX_Channel", 1, "RF channel (0x00 to 0x27)", Constant.VAL_0X00, "0x27", Constant.VAL_0X00),
	/**
	 * The picklist does not start with "0x00", so the derived default is its first entry, "0x02".
	 */
	BUS_SIZE_ACCESS("Bus_Size_Access", 1, "Access width: 0x00 8 bits, 0x01 16 bits, 0x02 32 bits", "0x02;0x00;0x01"),
	MASK("Mask", 4, "Mask of the bits to write"),
	ADDRESS("Register_Address", 4, "Register address"),
	VALUE04("Value", 4, "Register value"),

	// L2CAP
	CONNECTION_HANDLE_L2CAP_UPDATE_REQUEST("Connection_Handle", 2, "Connection handle of the link"),
	MIN_CONNECTION_INTERVAL("Interval_Min", 2, "Minimum connection interval (x 1.25 ms)", "0x0006", "0x0C80", "0x0006"),
	MAX_CONNECTION_INTERVAL("Interval_Max", 2, "Maximum connection interval (x 1.25 ms)", "0x0006", "0x0C80", "0x0C80"),
	SLAVE_LATENCY("Slave_Latency", 2, "Slave latency in connection events", Constant.VAL_00_2X, "0x01F3", Constant.VAL_00_2X),
	TIMEOUT_MULTIPLIER("Timeout_Multiplier", 2, "Supervision timeout (x 10 ms)", "0x000A", "0x0C80", "0x0C80"),
	CONNECTION_HANDLE_L2CAP_UPDATE_RESPONSE("Connection_Handle", 2, "Connection handle of the link"),
	TIMEOUT_MULTIPLIER_L2CAP("Timeout_Multiplier", 2, "Supervision timeout (x 10 ms)", "0x000A", "0x0C80", "0x0C80"),
	MIN_CE_LENGTH("Minimum_CE_Length", 2, "Minimum length of a connection event (x 0.625 ms)"),
	MAX_CE_LENGTH("Maximum_CE_Length", 2, "Maximum length of a connection event (x 0.625 ms)"),
	IDENTIFIER("Identifier", 1, "Identifier of the request"),
	/**
	 * The picklist order sets the default: "0x01;0x00" yields "0x01".
	 */
	ACCEPT("Accept", 1, "0x00 reject, 0x01 accept", "0x01;0x00"),

	// HCI
	HCI_EVENT_MASK("Event_Mask", 8, "Mask of the HCI events", Constant.VAL_00_8X, Constant.VAL_FF_8X, "0x00001FFFFFFFFFFF"),
	TYPE("Type", 1, "0x00 current level, 0x01 maximum level", "0x00;0x01"),
	TRANSMIT_POWER_LEVEL("Transmit_Power_Level", 1, "Transmit power level in dBm"),
	FLOW_CONTROL_ENABLE("Flow_Control_Enable", 1, "0x00 off, 0x01 ACL data flow control on", "0x00;0x01"),
	HOST_ACL_DATA_PACKET_LENGTH("Host_ACL_Data_Packet_Length", 2, "Maximum ACL data length the host accepts"),
	HOST_SYNCHRONOUS_DATA_PACKET_LENGTH("Host_Synchronous_Data_Packet_Length", 1, "Maximum synchronous data length the host accepts"),
	HOST_TOTAL_NUM_ACL_DATA_PACKETS("Host_Total_Num_ACL_Data_Packets", 2, "Number of ACL data packets the host can store"),
	HOST_TOTAL_NUM_SYNCHRONOUS_DATA_PACKETS("Host_Total_Num_Synchronous_Data_Packets", 2, "Number of synchronous data packets the host can store"),
	HOST_NUM_OF_COMPLETED_PACKETS("Host_Num_Of_Completed_Packets", 2, "Number of packets the host has completed"),
	HCI_VERSION("HCI_Version", 1, "HCI version of the controller"),
	HCI_REVISION("HCI_Revision", 2, "HCI revision of the controller"),
	LMP_PAL_VERSION("LMP/PAL_Version", 1, "Link layer version"),
	LMP_PAL_SUBVERSION("LMP/PAL_Subversion", 2, "Link layer subversion"),
	/**
	 * Width 64 is one of the cases in widthValue, giving Constant.VAL_00_64X and
	 * Constant.VAL_FF_64X.
	 */
	SUPPORTED_COMMANDS("Supported_Commands", 64, "Bit mask of the supported commands"),
	LMP_FEATURES("LMP_Features", 8, "Bit mask of the supported features"),
	/**
	 * Width 6 maps to Constant.VAL_00_6X and Constant.VAL_FF_6X.
	 */
	BD_ADDR("BD_ADDR", 6, "Public device address"),
	RSSI("RSSI", 1, "RSSI in dBm"),
	LE_EVENT_MASK("LE_Event_Mask", 8, "Mask of the LE meta events", Constant.VAL_00_8X, Constant.VAL_FF_8X, "0x000000000000001F"),
	HC_LE_ACL_DATA_PACKET_LENGTH("HC_LE_ACL_Data_Packet_Length", 2, "Maximum LE ACL data length"),
	HC_TOTAL_NUM_LE_ACL_DATA_PACKETS("HC_Total_Num_LE_ACL_Data_Packets", 1, "Number of LE ACL data packets the controller can store"),
	LE_FEATURES("LE_Features", 8, "Bit mask of the supported LE features"),
	RANDOM_ADDRESS("Random_Address", 6, "Random device address"),
	ADVERTISING_INTERVAL_MIN("Advertising_Interval_Min", 2, "Minimum advertising interval (x 0.625 ms)", "0x0020", "0x4000", "0x0800"),
	ADVERTISING_INTERVAL_MAX("Advertising_Interval_Max", 2, "Maximum advertising interval (x 0.625 ms)", "0x0020", "0x4000", "0x0800"),
	ADVERTISING_TYPE("Advertising_Type", 1, "0x00 ADV_IND, 0x01 ADV_DIRECT_IND high duty, 0x02 ADV_SCAN_IND, 0x03 ADV_NONCONN_IND, 0x04 ADV_DIRECT_IND low duty", "0x00;0x01;0x02;0x03;0x04"),
	OWN_ADDRESS_TYPE("Own_Address_Type", 1, "0x00 public, 0x01 random, 0x02 resolvable or public, 0x03 resolvable or random", "0x00;0x01;0x02;0x03"),
	PEER_ADDRESS_TYPE("Peer_Address_Type", 1, "0x00 public, 0x01 random", "0x00;0x01"),
	PEER_ADDRESS("Peer_Address", 6, "Address of the peer device"),
	ADVERTISING_CHANNEL_MAP("Advertising_Channel_Map", 1, "Bit 0 channel 37, bit 1 channel 38, bit 2 channel 39", Constant.VAL_0X00, "0x07", "0x07"),
	ADVERTISING_FILTER_POLICY("Advertising_Filter_Policy", 1, "Use of the white list for scan and connection requests", "0x00;0x01;0x02;0x03"),
	ADVERTISING_DATA_LENGTH("Advertising_Data_Length", 1, "Number of significant advertising data bytes", Constant.VAL_0X00, "0x1F", Constant.VAL_0X00),
	/**
	 * Width 31 falls through to the loop in widthValue: "0x" followed by 62 zero digits for the
	 * min and 62 F digits for the max.
	 */
	ADVERTISING_DATA("Advertising_Data", 31, "Advertising data"),
	SCAN_RESPONSE_DATA_LENGTH("Scan_Response_Data_Length", 1, "Number of significant scan response bytes", Constant.VAL_0X00, "0x1F", Constant.VAL_0X00),
	SCAN_RESPONSE_DATA("Scan_Response_Data", 31, "Scan response data"),
	ADVERTISING_ENABLE("Advertising_Enable", 1, "0x00 disable, 0x01 enable", "0x01;0x00"),
	LE_SCAN_TYPE("LE_Scan_Type", 1, "0x00 passive, 0x01 active", "0x00;0x01"),
	LE_SCAN_INTERVAL("LE_Scan_Interval", 2, "Scan interval (x 0.625 ms)", "0x0004", "0x4000", "0x0010"),
	LE_SCAN_WINDOW("LE_Scan_Window", 2, "Scan window (x 0.625 ms)", "0x0004", "0x4000", "0x0010"),
	SCANNING_FILTER_POLICY("Scanning_Filter_Policy", 1, "Use of the white list for advertising packets", "0x00;0x01;0x02;0x03"),
	LE_SCAN_ENABLE("LE_Scan_Enable", 1, "0x00 disable, 0x01 enable", "0x01;0x00"),
	FILTER_DUPLICATES("Filter_Duplicates", 1, "0x00 off, 0x01 filter duplicate reports", "0x00;0x01"),
	INITIATOR_FILTER_POLICY("Initiator_Filter_Policy", 1, "0x00 use the peer address, 0x01 use the white list", "0x00;0x01"),
	CONN_INTERVAL_MIN("Conn_Interval_Min", 2, "Minimum connection interval (x 1.25 ms)", "0x0006", "0x0C80", "0x0028"),
	CONN_INTERVAL_MAX("Conn_Interval_Max", 2, "Maximum connection interval (x 1.25 ms)", "0x0006", "0x0C80", "0x0028"),
	CONN_LATENCY("Conn_Latency", 2, "Slave latency in connection events", Constant.VAL_00_2X, "0x01F3", Constant.VAL_00_2X),
	SUPERVISION_TIMEOUT("Supervision_Timeout", 2, "Supervision timeout (x 10 ms)", "0x000A", "0x0C80", "0x0064"),
	WHITE_LIST_SIZE("White_List_Size", 1, "Number of white list entries"),
	ADDRESS_TYPE("Address_Type", 1, "0x00 public, 0x01 random", "0x00;0x01"),
	DEVICE_ADDRESS("Address", 6, "Device address"),
	/**
	 * Width 5 has no case in widthValue, but both bounds are given here, so the loop result is
	 * replaced. The min is Constant.VAL_00_4X with one extra "00" byte appended as text.
	 */
	CHANNEL_MAP("Channel_Map", 5, "Bit mask of the 37 data channels", Constant.VAL_00_4X + "00", "0x1FFFFFFFFF", "0x1FFFFFFFFF"),
	KEY("Key", 16, "128-bit key"),
	PLAINTEXT_DATA("Plaintext_Data", 16, "128-bit data block to encrypt"),
	ENCRYPTED_DATA("Encrypted_Data", 16, "128-bit encrypted data block"),
	RANDOM_NUMBER("Random_Number", 8, "64-bit random number"),
	ENCRYPTED_DIVERSIFIER("Encrypted_Diversifier", 2, "16-bit encrypted diversifier"),
	LONG_TERM_KEY("Long_Term_Key", 16, "128-bit long term key"),
	LE_STATES("LE_States", 8, "Bit mask of the supported state combinations"),
	TX_CHANNEL("TX_Channel", 1, "RF channel (0x00 to 0x27)", Constant.VAL_0X00, "0x27", Constant.VAL_0X00),
	LENGTH_OF_TEST_DATA("Length_Of_Test_Data", 1, "Length of the test payload in bytes", Constant.VAL_0X00, Constant.VAL_0XFF, "0x25"),
	PACKET_PAYLOAD("Packet_Payload", 1, "Test payload pattern: 0x00 PRBS9, 0x01 11110000, 0x02 10101010, 0x03 PRBS15, 0x04 all 1, 0x05 all 0, 0x06 00001111, 0x07 0101", "0x00;0x01;0x02;0x03;0x04;0x05;0x06;0x07"),
	NUMBER_OF_PACKETS("Number_Of_Packets", 2, "Number of packets received"),
	TX_OCTETS("TxOctets", 2, "Maximum payload octets to transmit", "0x001B", "0x00FB", "0x00FB"),
	TX_TIME("TxTime", 2, "Maximum transmission time in us", "0x0148", "0x4290", "0x0848"),
	SUGGESTED_MAX_TX_OCTETS("SuggestedMaxTxOctets", 2, "Suggested maximum payload octets", "0x001B", "0x00FB", "0x001B"),
	SUGGESTED_MAX_TX_TIME("SuggestedMaxTxTime", 2, "Suggested maximum transmission time in us", "0x0148", "0x4290", "0x0148"),
	REMOTE_P256_PUBLIC_KEY("Remote_P256_Public_Key", 64, "Public key of the remote device"),
	PEER_IDENTITY_ADDRESS_TYPE("Peer_Identity_Address_Type", 1, "0x00 public, 0x01 random static", "0x00;0x01"),
	PEER_IDENTITY_ADDRESS("Peer_Identity_Address", 6, "Identity address of the peer"),
	PEER_IRK("Peer_IRK", 16, "Identity resolving key of the peer"),
	LOCAL_IRK("Local_IRK", 16, "Local identity resolving key"),
	RESOLVING_LIST_SIZE("Resolving_List_Size", 1, "Number of resolving list entries"),
	PEER_RESOLVABLE_ADDRESS("Peer_Resolvable_Address", 6, "Resolvable private address of the peer"),
	LOCAL_RESOLVABLE_ADDRESS("Local_Resolvable_Address", 6, "Local resolvable private address"),
	ADDRESS_RESOLUTION_ENABLE("Address_Resolution_Enable", 1, "0x00 disable, 0x01 enable", "0x00;0x01"),
	/**
	 * The lower bound starts at Constant.VAL_01_2X rather than zero, and the default lies inside
	 * the explicit range.
	 */
	RPA_TIMEOUT("RPA_Timeout", 2, "Timeout of the resolvable private address in s", Constant.VAL_01_2X, "0xA1B8", "0x0384"),
	SUPPORTED_MAX_TX_OCTETS("supportedMaxTxOctets", 2, "Maximum payload octets the controller transmits"),
	SUPPORTED_MAX_TX_TIME("supportedMaxTxTime", 2, "Maximum transmission time in us"),
	SUPPORTED_MAX_RX_OCTETS("supportedMaxRxOctets", 2, "Maximum payload octets the controller receives"),
	SUPPORTED_MAX_RX_TIME("supportedMaxRxTime", 2, "Maximum reception time in us"),
	TX_PHY("TX_PHY", 1, "0x01 LE 1M, 0x02 LE 2M, 0x03 LE coded"),
	RX_PHY("RX_PHY", 1, "0x01 LE 1M, 0x02 LE 2M, 0x03 LE coded"),
	ALL_PHYS("ALL_PHYS", 1, "Bit 0 no transmitter preference, bit 1 no receiver preference", "0x00;0x01;0x02;0x03"),
	/**
	 * With no "0x00" entry in the picklist, the derived default is "0x01".
	 */
	TX_PHYS("TX_PHYS", 1, "Bit 0 LE 1M, bit 1 LE 2M", "0x01;0x02;0x03"),
	RX_PHYS("RX_PHYS", 1, "Bit 0 LE 1M, bit 1 LE 2M", "0x01;0x02;0x03"),
	PHY_OPTIONS("PHY_Options", 2, "Coding preference of the coded PHY"),
	PHY("PHY", 1, "0x01 LE 1M, 0x02 LE 2M", "0x01;0x02"),
	MODULATION_INDEX("Modulation_Index", 1, "0x00 standard, 0x01 stable modulation index", "0x00;0x01"),

	// Device information
	DEVICE_REVISION_ID("Device_Revision_Id", 2, "Revision of the device"),
	DEVICE_CODE_ID("Device_Code_Id", 2, "Code of the device"),
	DEVICE_PACKAGE("Device_Package", 1, "Package type of the device"),
	DEVICE_TYPE_ID("Device_Type_Id", 1, "Type of the device"),
	COMPANY_ID("Company_Id", 4, "Company identifier"),
	UID64("UID64", 4, "Unique device identifier, 64-bit part"),
	UID96_0("UID96_0", 4, "Unique device identifier, word 0"),
	UID96_1("UID96_1", 4, "Unique device identifier, word 1"),
	UID96_2("UID96_2", 4, "Unique device identifier, word 2"),
	SAFE_BOOT_INFORMATION_FROM_SRAM2("SafeBoot_Version", 4, "Version of the safe boot: major, minor, sub, branch and build"),
	RSS_INFORMATION_FROM_SRAM2("RSS_Version", 4, "Version of the radio system software"),
	RSS_MEMORY_SIZE("RSS_Memory_Size", 4, "Memory used by the radio system software"),
	CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2("Wireless_FW_Information", 4, "Version of the wireless firmware"),
	CM0_AND_WIRELESS_FW_VERSION("Wireless_FW_Version", 4, "Version of the wireless firmware"),
	CM0_AND_WIRELESS_FW_MEMORY_SIZE("Wireless_FW_Memory_Size", 4, "Memory used by the wireless firmware"),
	CM0_AND_WIRELESS_FW_THREAD_INFO("Wireless_FW_Stack_Info", 4, "Stack information, the low byte is the stack type"),
	CM0_AND_WIRELESS_FW_BLE_INFO("Wireless_FW_Reserved", 4, "Reserved"),
	CM4_FW_INFORMATION("Application_FW_Version", 4, "Version of the application firmware"),

	// GAP
	ADVERTISING_EVENT_TYPE("Advertising_Event_Type", 1, "0x00 connectable undirected, 0x02 scannable, 0x03 non connectable", "0x00;0x02;0x03"),
	ADV_INTERVAL_MIN("Adv_Interval_Min", 2, "Minimum advertising interval (x 0.625 ms)", "0x0020", "0x4000", "0x0800"),
	ADV_INTERVAL_MAX("Adv_Interval_Max", 2, "Maximum advertising interval (x 0.625 ms)", "0x0020", "0x4000", "0x0800"),
	ADV_FILTER_POLICY("Adv_Filter_Policy", 1, "Use of the white list for scan and connection requests", "0x00;0x01;0x02;0x03"),
	LOCAL_NAME_LENGTH("Local_Name_Length", 1, "Length of the local name in bytes"),
	LOCAL_NAME("Local_Name", Constant.VARIABLE_LENGTH, "Local name AD structure: type byte then name"),
	SERVICE_UUID_LENGTH("Service_UUID_Length", 1, "Length of the service UUID list in bytes"),
	SERVICE_UUID_LIST("Service_UUID_List", Constant.VARIABLE_LENGTH, "Service UUID list AD structure"),
	/**
	 * Uses the full constructor. The picklist is passed as null, so the field stays not
	 * enumerable, and Constant.VAL_FF_2X becomes the value returned by getEscapeValue. Only this
	 * constant and the next one pass an escape value. Every other constant gets "".
	 */
	SLAVE_CONN_INTERVAL_MIN("Slave_Conn_Interval_Min", 2, "Minimum connection interval advertised (x 1.25 ms), 0xFFFF for none", "0x0006", "0x0C80", "0x0006", null, Constant.VAL_FF_2X),
	SLAVE_CONN_INTERVAL_MAX("Slave_Conn_Interval_Max", 2, "Maximum connection interval advertised (x 1.25 ms), 0xFFFF for none", "0x0006", "0x0C80", "0x0C80", null, Constant.VAL_FF_2X),
	DIRECTED_ADVERTISING_TYPE("Directed_Advertising_Type", 1, "0x01 high duty cycle, 0x04 low duty cycle", "0x01;0x04"),
	IO_CAPABILITY("IO_Capability", 1, "0x00 display only, 0x01 display yes/no, 0x02 keyboard only, 0x03 no input no output, 0x04 keyboard display", "0x00;0x01;0x02;0x03;0x04"),
	MITM_MODE("MITM_Mode", 1, "0x00 not required, 0x01 required", "0x00;0x01"),
	OOB_ENABLE("OOB_Enable", 1, "0x00 disabled, 0x01 enabled", "0x00;0x01"),
	OOB_DATA("OOB_Data", 16, "Out of band data"),
	MIN_ENCRYPTION_KEY_SIZE("Min_Encryption_Key_Size", 1, "Minimum encryption key size", "0x07", "0x10", "0x07"),
	MAX_ENCRYPTION_KEY_SIZE("Max_Encryption_Key_Size", 1, "Maximum encryption key size", "0x07", "0x10", "0x10"),
	USE_FIXED_PIN("Use_Fixed_Pin", 1, "0x00 use the fixed pin, 0x01 ask for a pass key", "0x00;0x01"),
	/**
	 * The max is given as four-byte hex text, so the range is narrower than the full width that
	 * widthValue would produce.
	 */
	FIXED_PIN("Fixed_Pin", 4, "Fixed pin (0 to 999999)", Constant.VAL_00_4X, "0x000F423F", Constant.VAL_00_4X),
	BONDING_MODE("Bonding_Mode", 1, "0x00 no bonding, 0x01 bonding", "0x00;0x01"),
	SC_SUPPORT("SC_Support", 1, "0x00 not supported, 0x01 supported, 0x02 only secure connections", "0x00;0x01;0x02"),
	KEYPRESS_NOTIFICATION_SUPPORT("KeyPress_Notification_Support", 1, "0x00 not supported, 0x01 supported", "0x00;0x01"),
	IDENTITY_ADDRESS_TYPE("Identity_Address_Type", 1, "0x00 public, 0x01 random static", "0x00;0x01"),
	AUTHORIZATION_ENABLE("Authorization_Enable", 1, "0x00 not required, 0x01 required", "0x00;0x01"),
	PASS_KEY("Pass_Key", 4, "Pass key (0 to 999999)", Constant.VAL_00_4X, "0x000F423F", Constant.VAL_00_4X),
	/**
	 * The picklist begins with "0x01", so that becomes the default.
	 */
	AUTHORIZE("Authorize", 1, "0x01 authorize, 0x02 reject", "0x01;0x02"),
	ROLE("Role", 1, "0x01 peripheral, 0x02 broadcaster, 0x04 central, 0x08 observer", "0x01;0x02;0x04;0x08"),
	PRIVACY_ENABLED("Privacy_Enabled", 1, "0x00 disabled, 0x01 host privacy, 0x02 controller privacy", "0x00;0x01;0x02"),
	DEVICE_NAME_CHAR_LEN("Device_Name_Char_Len", 1, "Length of the device name characteristic", Constant.VAL_0X00, Constant.VAL_0XFF, "0x07"),
	SERVICE_HANDLE("Service_Handle", 2, "Handle of the service"),
	DEV_NAME_CHAR_HANDLE("Dev_Name_Char_Handle", 2, "Handle of the device name characteristic"),
	APPEARANCE_CHAR_HANDLE("Appearance_Char_Handle", 2, "Handle of the appearance characteristic"),
	ADV_DATA_LEN("AdvData_Length", 1, "Length of the advertising data in bytes"),
	ADV_DATA("AdvData", Constant.VARIABLE_LENGTH, "Advertising data AD structures"),
	AD_TYPE("ADType", 1, "AD type to remove from the advertising data"),
	SECURITY_MODE("Security_Mode", 1, "Security mode"),
	SECURITY_LEVEL("Security_Level", 1, "Security level"),
	/**
	 * Explicit default set to the all-FF value, so every bit of the mask starts set instead of the
	 * minimum.
	 */
	GAP_EVT_MASK("GAP_Evt_Mask", 2, "Mask of the GAP events", Constant.VAL_00_2X, Constant.VAL_FF_2X, Constant.VAL_FF_2X),
	FORCE_REBOND("Force_Rebond", 1, "0x00 no, 0x01 pair again even if bonded", "0x00;0x01"),
	ACTUAL_ADDRESS("Actual_Address", 6, "Identity address of the resolved device"),
	NUM_OF_ADDRESSES("Num_of_Addresses", 1, "Number of bonded devices"),
	BONDED_DEVICES("Bonded_Devices", Constant.VARIABLE_LENGTH, "Address type and address of each bonded device"),
	ADV_DATA_LENGTH("Adv_Data_Length", 1, "Length of the advertising data in bytes"),
	NUM_WHITELIST_ENTRIES("Num_Whitelist_Entries", 1, "Number of white list entries"),
	WHITELIST_ENTRIES("Whitelist_Entries", Constant.VARIABLE_LENGTH, "Address type and address of each entry"),
	PROCEDURE_CODE("Procedure_Code", 1, "0x01 limited discovery, 0x02 general discovery, 0x04 name discovery, 0x08 auto connection, 0x10 general connection, 0x20 selective connection, 0x40 direct connection, 0x80 observation", "0x01;0x02;0x04;0x08;0x10;0x20;0x40;0x80"),
	CONFIRM_YES_NO("Confirm_Yes_No", 1, "0x00 no, 0x01 yes", "0x01;0x00"),
	INPUT_TYPE("Input_Type", 1, "0x00 started, 0x01 digit entered, 0x02 digit erased, 0x03 cleared, 0x04 completed", "0x00;0x01;0x02;0x03;0x04"),
	OOB_DATA_TYPE("OOB_Data_Type", 1, "Type of the out of band data"),
	OOB_DATA_LEN("OOB_Data_Len", 1, "Length of the out of band data in bytes"),
	OOB_DATA_VALUE("OOB_Data", Constant.VARIABLE_LENGTH, "Out of band data"),
	DEVICE_TYPE("Device_Type", 1, "0x00 local device, 0x01 remote device", "0x00;0x01"),
	NUM_OF_RESOLVING_LIST_ENTRIES("Num_of_Resolving_list_Entries", 1, "Number of resolving list entries"),
	WHITELIST_IDENTITY_ENTRIES("Whitelist_Identity_Entries", Constant.VARIABLE_LENGTH, "Address type and identity address of each entry"),
	CLEAR_RESOLVING_LIST("Clear_Resolving_List", 1, "0x00 keep, 0x01 clear the list first", "0x00;0x01"),

	// GATT
	SERVICE_UUID_TYPE("Service_UUID_Type", 1, "0x01 16-bit UUID, 0x02 128-bit UUID", "0x01;0x02"),
	SERVICE_UUID("Service_UUID", Constant.VARIABLE_LENGTH, "UUID of the service"),
	SERVICE_TYPE("Service_Type", 1, "0x01 primary, 0x02 secondary", "0x01;0x02"),
	MAX_ATTRIBUTE_RECORDS("Max_Attribute_Records", 1, "Maximum number of attribute records of the service"),
	INCLUDE_START_HANDLE("Include_Start_Handle", 2, "Start handle of the included service"),
	INCLUDE_END_HANDLE("Include_End_Handle", 2, "End handle of the included service"),
	INCLUDE_UUID_TYPE("Include_UUID_Type", 1, "0x01 16-bit UUID, 0x02 128-bit UUID", "0x01;0x02"),
	INCLUDE_UUID("Include_UUID", Constant.VARIABLE_LENGTH, "UUID of the included service"),
	INCLUDE_HANDLE("Include_Handle", 2, "Handle of the included service declaration"),
	CHAR_UUID_TYPE("Char_UUID_Type", 1, "0x01 16-bit UUID, 0x02 128-bit UUID", "0x01;0x02"),
	CHAR_UUID("Char_UUID", Constant.VARIABLE_LENGTH, "UUID of the characteristic"),
	CHAR_VALUE_LENGTH("Char_Value_Length", 2, "Maximum length of the characteristic value"),
	CHAR_PROPERTIES("Char_Properties", 1, "Properties of the characteristic"),
	SECURITY_PERMISSIONS("Security_Permissions", 1, "Security permissions of the attribute"),
	GATT_EVT_MASK("GATT_Evt_Mask", 1, "Events to raise for the attribute"),
	ENC_KEY_SIZE("Enc_Key_Size", 1, "Minimum encryption key size", "0x07", "0x10", "0x10"),
	IS_VARIABLE("Is_Variable", 1, "0x00 fixed length, 0x01 variable length", "0x00;0x01"),
	CHAR_HANDLE("Char_Handle", 2, "Handle of the characteristic"),
	CHAR_DESC_UUID_TYPE("Char_Desc_Uuid_Type", 1, "0x01 16-bit UUID, 0x02 128-bit UUID", "0x01;0x02"),
	CHAR_DESC_UUID("Char_Desc_Uuid", Constant.VARIABLE_LENGTH, "UUID of the descriptor"),
	CHAR_DESC_VALUE_MAX_LEN("Char_Desc_Value_Max_Len", 1, "Maximum length of the descriptor value"),
	CHAR_DESC_VALUE_LENGTH("Char_Desc_Value_Length", 1, "Length of the descriptor value in bytes"),
	CHAR_DESC_VALUE("Char_Desc_Value", Constant.VARIABLE_LENGTH, "Value of the descriptor"),
	ACCESS_PERMISSIONS("Access_Permissions", 1, "Access permissions of the attribute"),
	CHAR_DESC_HANDLE("Char_Desc_Handle", 2, "Handle of the descriptor"),
	VAL_OFFSET("Val_Offset", 1, "Offset of the value to update"),
	CHAR_VALUE_LENGTH01("Char_Value_Length", 1, "Length of the value in bytes"),
	CHAR_VALUE("Char_Value", Constant.VARIABLE_LENGTH, "Characteristic value"),
	GATT_EVENT_MASK("GATT_Evt_Mask", 4, "Mask of the GATT events", Constant.VAL_00_4X, Constant.VAL_FF_4X, Constant.VAL_FF_4X),
	/**
	 * The bounds start at Constant.VAL_01_2X, and the default is the lowest allowed handle.
	 */
	START_HANDLE("Start_Handle", 2, "First handle of the range", Constant.VAL_01_2X, Constant.VAL_FF_2X, Constant.VAL_01_2X),
	/**
	 * Same range as START_HANDLE, but the default is the top of the range.
	 */
	END_HANDLE("End_Handle", 2, "Last handle of the range", Constant.VAL_01_2X, Constant.VAL_FF_2X, Constant.VAL_FF_2X),
	UUID("UUID", 2, "16-bit attribute type"),
	ATTR_VAL_LEN_ATT("Attribute_Val_Length", 1, "Length of the attribute value in bytes"),
	ATTRIBUTE_VAL("Attribute_Val", Constant.VARIABLE_LENGTH, "Attribute value"),
	UUID_TYPE("UUID_Type", 1, "0x01 16-bit UUID, 0x02 128-bit UUID", "0x01;0x02"),
	UUID_VALUE("UUID", Constant.VARIABLE_LENGTH, "UUID"),
	ATTR_HANDLE("Attr_Handle", 2, "Handle of the attribute"),
	VAL_OFFSET02("Val_Offset", 2, "Offset in the value"),
	ATT_VAL_LEN("Attribute_Val_Length", 1, "Length of the attribute value in bytes"),
	EXECUTE("Execute", 1, "0x00 cancel, 0x01 write the prepared values", "0x01;0x00"),
	NUM_HANDLES("Number_of_Handles", 1, "Length of the handle set in bytes"),
	SET_OF_HANDLES("Set_Of_Handles", Constant.VARIABLE_LENGTH, "Handles of the attributes to read"),
	ATTR_VAL_LEN_GATT("Attribute_Val_Length", 1, "Length of the attribute value in bytes"),
	WRITE_STATUS("Write_status", 1, "0x00 allowed, 0x01 rejected", "0x00;0x01"),
	ERROR_CODE("Error_Code", 1, "ATT error code of a rejection"),
	VAL_LEN("Attribute_Val_Length", 1, "Length of the attribute value in bytes"),
	DESC_VAL_LEN("Char_Desc_Value_Length", 1, "Length of the descriptor value in bytes"),
	VALUE_LENGTH("Value_Length", 2, "Length of the value in bytes"),
	OFFSET("Offset", 1, "Offset in the value"),
	CONN_HANDLE_TO_NOTIFY("Conn_Handle_To_Notify", 2, "Connection to notify, 0x0000 for all"),
	UPDATE_TYPE("Update_Type", 1, "Bit 0 notification, bit 1 indication, bit 2 partial update"),
	CHAR_LENGTH("Char_Length", 2, "Total length of the characteristic value"),
	VAL_UPDATE_LENGTH("Value_Length", 1, "Length of the updated part in bytes");

	/**
	 * Display text only. Several constants share the same text (for example "Connection_Handle",
	 * "Offset" or "Attribute_Val_Length"), so the text alone does not tell constants apart.
	 */
	private String name;
	/**
	 * Byte width or Constant.VARIABLE_LENGTH. Together with the picklist argument it decides the
	 * defaults and the editable and needCheck flags.
	 */
	private int length;
	private String info;
	/**
	 * Hex text for the lower bound. It is "" for a variable field that was given no minimum.
	 */
	private String minValue;
	/**
	 * Hex text for the upper bound. widthValue returns a value on every branch, so a null argument
	 * is always replaced.
	 */
	private String maxValue;
	/**
	 * Chosen in this order: explicit value, then first picklist entry, then a derived value.
	 */
	private String defaultValue;
	/**
	 * Entries separated by ';', or "" when no picklist was passed.
	 */
	private String picklist;
	/**
	 * False only when the length is 0.
	 */
	private boolean editable;
	/**
	 * True exactly when the picklist argument was non-null.
	 */
	private boolean enumerable;
	/**
	 * True only when the length is Constant.VARIABLE_LENGTH.
	 */
	private boolean needCheck;
	/**
	 * "" unless passed through the full constructor.
	 */
	private String escapeValue;

	/**
	 * Plain field: every attribute is derived. For a fixed width, the bounds span the whole width
	 * and the default equals the minimum.
	 */
	EHciCmdParameters(String name, int length, String info) {
		this(name, length, info, null, null, null, null, null);
	}

	/**
	 * Enumerated field: bounds come from the width, and the default is the first picklist entry.
	 */
	EHciCmdParameters(String name, int length, String info, String picklist) {
		this(name, length, info, null, null, null, picklist, null);
	}

	/**
	 * Ranged field with explicit bounds and default. No picklist is passed, so the field is not
	 * enumerable and its picklist is "".
	 */
	EHciCmdParameters(String name, int length, String info, String minValue, String maxValue, String defaultValue) {
		this(name, length, info, minValue, maxValue, defaultValue, null, null);
	}

	/**
	 * Null attributes take their default: min and max by width (none for a variable size), the
	 * first picklist value or the min as default value, no picklist, no escape value.
	 */
	EHciCmdParameters(String name, int length, String info, String minValue, String maxValue, String defaultValue,
			String picklist, String escapeValue) {
		this.name = name;
		this.length = length;
		this.info = info;
		// A null min falls back to zero bytes of the width. For example, length 2 gives
		// Constant.VAL_00_2X.
		this.minValue = (minValue != null) ? minValue : widthValue("00", length);
		// A null max falls back to FF bytes of the width. For example, length 1 gives
		// Constant.VAL_0XFF.
		this.maxValue = (maxValue != null) ? maxValue : widthValue("FF", length);
		// Overrides the width-based min just computed, because a variable field has no fixed width
		// to fill. A min that was passed in is kept, since the test reads the argument, not the
		// field.
		if (length == Constant.VARIABLE_LENGTH && minValue == null) {
			this.minValue = "";
		}
		// An explicit default wins even when a picklist is present. In that case the picklist only
		// sets the enumerable flag and the stored list.
		if (defaultValue != null) {
			this.defaultValue = defaultValue;
		} else if (picklist != null) {
			// split returns the whole text as its first token when there is no ';'. So
			// "0x00;0x01;0x02;0x03;0x04" gives "0x00", and a one-entry picklist gives that entry.
			this.defaultValue = picklist.split(";")[0];
		} else {
			// A variable field without a given min has just had its min cleared to "", so it gets
			// Constant.VAL_0X00 instead. Fixed widths reuse the min, which is "" for length 0.
			this.defaultValue = (length == Constant.VARIABLE_LENGTH) ? Constant.VAL_0X00 : this.minValue;
		}
		// Stored as "" rather than null, so getPicklist never returns null.
		this.picklist = (picklist != null) ? picklist : "";
		// Tested against the argument, not the field, because the field is never null after the
		// previous assignment.
		this.enumerable = picklist != null;
		// A length-0 marker such as RETURN_PARAMETERS or PARAM_CODE_UNKNOW takes no value, so it
		// is not editable.
		this.editable = length != 0;
		// Fixed widths are never flagged, even if they follow a length field.
		this.needCheck = length == Constant.VARIABLE_LENGTH;
		// An absent escape value is stored as "", so getEscapeValue never returns null.
		this.escapeValue = (escapeValue != null) ? escapeValue : "";
	}

	/**
	 * @return the hex text of the given width made of the given byte digits, taken from Constant
	 *         where it holds that width
	 */
	private static String widthValue(String digits, int length) {
		// The Constant cases pick only by this flag, so any text other than "00" yields the FF
		// constants. Only the loop below uses the digits text itself.
		boolean zero = "00".equals(digits);
		// Widths with a matching Constant return it directly. Any other width is built by the
		// loop.
		switch (length) {
		// Length 0 gets empty bounds, matching a field that takes no value.
		case 0:
			return "";
		case 1:
			return zero ? Constant.VAL_0X00 : Constant.VAL_0XFF;
		case 2:
			return zero ? Constant.VAL_00_2X : Constant.VAL_FF_2X;
		case 4:
			return zero ? Constant.VAL_00_4X : Constant.VAL_FF_4X;
		case 6:
			return zero ? Constant.VAL_00_6X : Constant.VAL_FF_6X;
		case 8:
			return zero ? Constant.VAL_00_8X : Constant.VAL_FF_8X;
		case 16:
			return zero ? Constant.VAL_00_16X : Constant.VAL_FF_16X;
		case 64:
			return zero ? Constant.VAL_00_64X : Constant.VAL_FF_64X;
		default:
			// Repeats the two-digit text once per byte. Length 5 with "00" gives "0x0000000000". A
			// negative length skips the loop and leaves just "0x".
			StringBuilder bld = new StringBuilder("0x");
			for (int i = 0; i < length; i++)
				bld.append(digits);
			return bld.toString();
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the length in bytes, Constant.VARIABLE_LENGTH for a field of variable size
	 */
	public int getLength() {
		return length;
	}

	public String getInfo() {
		return info;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	/**
	 * Never null after construction. For a variable field it is Constant.VAL_0X00 unless one was
	 * passed.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Empty text, not null, when the field is not enumerable.
	 */
	public String getPicklist() {
		return picklist;
	}

	/**
	 * False only for length-0 markers.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * True exactly for constants built with a non-null picklist.
	 */
	public boolean isEnumerable() {
		return enumerable;
	}

	/**
	 * True only for fields of Constant.VARIABLE_LENGTH.
	 */
	public boolean isNeedCheck() {
		return needCheck;
	}

	/**
	 * Empty for every constant except SLAVE_CONN_INTERVAL_MIN and SLAVE_CONN_INTERVAL_MAX.
	 */
	public String getEscapeValue() {
		return escapeValue;
	}
}
