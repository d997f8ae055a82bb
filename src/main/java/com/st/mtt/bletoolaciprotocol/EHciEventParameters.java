/*
 * Describes each event parameter once, so event tables can list parameters by constant and a
 * parser can read each one's display label, width and info text. The event enums refer to
 * constants through name(), the unique Java identifier. getName() returns the display label
 * instead, and many constants share a label. The three-argument constructor passes a null sizing
 * marker to the four-argument one, which is used only by one-byte length fields. All four fields
 * are set once in the constructor and then only read through the getters.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Parameters of the LE meta events (EHCIEventsLeMeta) and of the vendor events (EGAPEvent,
 * EGATTEvent, EL2CAPEvent, EHalEvent), with display name, length in bytes and info. A parameter
 * with a sizing parameter is a one-byte length field: its value gives the length of the next
 * parameter. A field of length Constant.VARIABLE_LENGTH takes the rest of the event when no length
 * field sizes it.
 * <p>
 * The peer-device classes match display names: the GATT discovery parsers compare
 * "Connection_Handle", "Handle_Value_Pair_Length", "Data_Length", "Handle_Value_Pair", "Format",
 * "Event_Data_Length", "Handle_UUID_Pair" exactly, and the service parser takes the spelling of
 * the last declared constant whose name matches ignoring case ("Connection_handle",
 * "attribute_data_length", "attribute_data_list_length", "attribute_data_list").
 */
public enum EHciEventParameters {

	STATUS("Status", 1, "Status: 0x00 success, else an error code"),
	SUBEVENT_CODE("Subevent_code", 1, "LE meta subevent code"),
	/**
	 * Declares a width of 0, so it stands for a parameter that occupies no bytes of the event.
	 */
	PARAM_CODE_UNKNOW("paramCode_unknow", 0, "PARAM_CODE_UNKNOW"),

	// GAP events
	CONNECTION_HANDLE_PAIRING("Connection_Handle", 2, "Connection handle of the pairing"),
	STATUS_PAIRING_EVENT("STATUS_PAIRING_EVENT", 1, "0x00 success, 0x01 timeout, 0x02 failed"),
	REASON_CODE_PAIRING("REASON_CODE_PAIRING", 1, "Reason of a pairing failure"),
	CONN_HANDLE_EVENT_PASSKEY("Connection_Handle", 2, "Connection handle asking for a pass key"),
	CONN_HANDLE_EVENT_AUTORIZATION("Connection_Handle", 2, "Connection handle asking for authorization"),
	PROCEDURE_CODE("Procedure_Code", 1, "Code of the completed GAP procedure"),
	STATUS_GAP_PROC("Status", 1, "Status of the GAP procedure"),
	/**
	 * Uses the display name "Data", which DATA_BUFFER, DATA_HAS_REQ_TO_WRITE and DATA share, so
	 * the label alone cannot tell these apart.
	 */
	PROCEDURE_SPECIFIC_DATA("Data", Constant.VARIABLE_LENGTH, "Data of the procedure"),
	CONN_HANDLE_PRIVATE_ADDRESS("Connection_Handle", 2, "Connection handle whose address is not resolved"),
	CONNECTION_HANDLE_GATT_CMD("Connection_Handle", 2, "Connection handle"),
	CONFIRM_YES_NO("Numeric_Value", 4, "Value to compare with the peer"),
	NOTIFICATION_TYPE("Notification_Type", 1, "Type of the key press notification"),

	// GATT events
	CONN_HANDLE_ATTRIBUTE("Connection_Handle", 2, "Connection handle that modified the attribute"),
	ATTRIBUTE_HANDLE("Attr_Handle", 2, "Handle of the modified attribute"),
	ATTR_DATA_LENGTH("Attr_Data_Length", 1, "Length of the modified data in bytes"),
	OFFSET_ATTRIBUTE("Offset", 2, "Offset of the modified data"),
	ATTRIBUTE_VALUE("Attribute_value", Constant.VARIABLE_LENGTH, "Attribute value"),
	CONN_HANDLE_TIMEOUT("Connection_Handle", 2, "Connection handle of the timed out procedure"),
	/**
	 * Shares the label "Data_Length" with sizing fields but has no "next" marker, so its value
	 * never sizes a following parameter.
	 */
	EVENT_DATA_LENGTH_ALWAYS0("Data_Length", 1, "Always 0"),
	CONNECTION_HANDLE_GATT_RESP("Connection_Handle", 2, "Connection handle of the response"),
	/**
	 * Like the constant above, this has no sizing marker even though its label is "Data_Length".
	 */
	EVENT_DATA_LENGTH_ALWAYS1("Data_Length", 1, "Always 1"),
	SERVER_RX_MTU("Server_RX_MTU", 2, "Receive MTU of the server"),
	FORMAT("Format", 1, "0x01 16-bit UUIDs, 0x02 128-bit UUIDs"),
	/**
	 * A value of 0x0C here gives the next parameter, such as HANDLE_UUID_PAIR, a length of 12
	 * bytes instead of the rest of the event.
	 */
	EVENT_DATA_LENGTH("Event_Data_Length", 1, "Length of the data in bytes", "next"),
	HANDLE_UUID_PAIR("Handle_UUID_Pair", Constant.VARIABLE_LENGTH, "Pairs of handle and UUID"),
	EVENT_DATA_LENGTH_INFO_LIST("Event_Data_Length", 1, "Length of the list in bytes", "next"),
	HANDLES_INFO_LIST("Handles_Info_List", Constant.VARIABLE_LENGTH, "Found attribute handle and group end handle of each entry"),
	/**
	 * Gives the size of one entry, not of the list, so it has no "next" marker. With a pair length
	 * of 4 and a Data_Length of 12, the list holds 3 pairs.
	 */
	HANDLES_VALUE_PAIR_LENGTH("Handle_Value_Pair_Length", 1, "Size of one handle value pair"),
	/**
	 * This field, not HANDLES_VALUE_PAIR_LENGTH, bounds the pair list that follows.
	 */
	DATA_LENGTH_OF_PAIR_DATA("Data_Length", 1, "Length of the pair list in bytes", "next"),
	HANDLES_VALUE_PAIR("Handle_Value_Pair", Constant.VARIABLE_LENGTH, "Handle value pairs"),
	EVENT_DATA_LENGTH_ATTIBUTE_VALUE("Event_Data_Length", 1, "Length of the value in bytes", "next"),
	VALUE_OF_ATTRIBUTE("Attribute_Value", Constant.VARIABLE_LENGTH, "Value of the attribute"),
	SET_OF_VALUE("Set_Of_Values", Constant.VARIABLE_LENGTH, "Values of the attributes read"),
	/**
	 * Gives the size of one entry and sizes nothing itself. With an entry size of 6 and a list
	 * length of 18, the list holds 3 services.
	 */
	ATTRIBUTE_DATA_LENGTH("attribute_data_length", 1, "Size of one attribute data entry"),
	ATTRIBUTE_DATA_LIST_LENGTH("attribute_data_list_length", 1, "Length of the attribute data list in bytes", "next"),
	ATTRIBUTE_DATA_LIST("attribute_data_list", Constant.VARIABLE_LENGTH, "Attribute handle, end group handle and UUID of each service"),
	ATTRIBUTE_HANDLE_WRTTEN("Attribute_Handle", 2, "Handle of the attribute written"),
	OFFSET_WRITTEN("Offset", 2, "Offset of the value written"),
	PART_OF_VALUE("Part_Attribute_Value", Constant.VARIABLE_LENGTH, "Part of the value written"),
	CONN_HANDLE_EVENT("Connection_Handle", 2, "Connection handle of the server"),
	ATTRIBUTE_HANDLE_INDICATOR("Attribute_handle", 2, "Handle of the attribute"),
	ATTRIBUTE_VALUE_LENGTH("Attribute_Value_Length", 1, "Length of the value in bytes", "next"),
	CONNECTION_HANDLE_GATT_PROC("Connection_Handle", 2, "Connection handle of the procedure"),
	ERROR_CODE("Error_Code", 1, "0x00 success, else the error code of the procedure"),
	CONNECTION_HANDLE_GATT_PROC_RUNNING("Connection_Handle", 2, "Connection handle of the procedure"),
	REQ_OPCODE("Req_Opcode", 1, "Opcode of the request that failed"),
	ATTR_HANDLE_RESP("Attribute_Handle", 2, "Handle of the attribute that failed"),
	ERROR_CODE_RESP("Att_Error_Code", 1, "ATT error code"),
	CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE("Connection_Handle", 2, "Connection handle of the client"),
	ATTRIBUTE_HANDLE_CLIENT("Attribute_Handle", 2, "Handle of the attribute to write"),
	DATA_BUFFER("Data", Constant.VARIABLE_LENGTH, "Data to write"),
	CONN_HANDLE_REQ_TO_READ_ATTRIBUTE("Connection_Handle", 2, "Connection handle of the client"),
	ATTRIBUTE_HANDLE_CLIENT_TO_BE_READ("Attribute_Handle", 2, "Handle of the attribute to read"),
	/**
	 * Has no sizing marker, so the length it reports is not applied to any parameter that follows.
	 */
	DATA_LENGTH_OF_DATA_TO_FOLLOW_READ("Data_Length", 1, "Length of the data to follow"),
	OFFSET("Offset", 2, "Offset of the read"),
	CONN_HANDLE_TO_READ_ATTRIBUTE("Connection_Handle", 2, "Connection handle of the client"),
	DATA_LENGTH_OF_DATA_TO_FOLLOW("Data_Length", 1, "Length of the handle list in bytes", "next"),
	DATA_BUFFER_ATTRIBUTES("Handles", Constant.VARIABLE_LENGTH, "Handles of the attributes to read"),
	CONN_HANDLE_TO_READ_EXT_EVENT("Connection_Handle", 2, "Connection handle"),
	OFFSET_READ_EXT_EVENT("Offset", 2, "Offset of the value"),
	VALUE_OF_ATTRIBUTE_READ_EXT_EVENT("Attribute_Value", Constant.VARIABLE_LENGTH, "Value of the attribute"),
	/**
	 * Two bytes wide and without a "next" marker, so it is not read as a length field. The
	 * variable value after it then takes the rest of the event.
	 */
	DATA_LENGTH_OF_ATTRIBUTE_VALUE("Attribute_Value_Length", 2, "Length of the value in bytes"),
	DATA_ATTRIBUTE_CURRENT_VAL("Attribute_value", Constant.VARIABLE_LENGTH, "Current value of the attribute"),
	AVAILABLE_BUFFERS("Available_Buffers", 2, "Number of free buffers"),
	VAL_OFFSET_PREPARE_WRITE("Offset", 2, "Offset of the value"),
	DATA_LENGTH_DATA_FEILD("Data_Length", 1, "Length of the data in bytes", "next"),
	DATA_HAS_REQ_TO_WRITE("Data", Constant.VARIABLE_LENGTH, "Data to write"),

	// L2CAP and HAL events
	CONNECTION_HANDLE_L2CAP("Connection_Handle", 2, "Connection handle of the link"),
	RESULT("Result", 2, "0x0000 accepted, 0x0001 rejected"),
	/**
	 * In the EL2CAPEvent lists it comes just before DATA, whose length it gives. A value of 0
	 * leaves DATA empty.
	 */
	DATA_LENGTH("Data_Length", 1, "Length of the data in bytes", "next"),
	IDENTIFIER("Identifier", 1, "Identifier of the request"),
	L2CAP_LENGTH("L2CAP_Length", 2, "Length of the L2CAP data"),
	/**
	 * Counts units of 1.25 ms, so 0x0018 (24) means 30 ms.
	 */
	INTERVAL_MIN("Interval_Min", 2, "Minimum connection interval (x 1.25 ms)"),
	INTERVAL_MAX("Interval_Max", 2, "Maximum connection interval (x 1.25 ms)"),
	SLAVE_LATENCY("Slave_Latency", 2, "Slave latency in connection events"),
	/**
	 * Counts units of 10 ms, so 0x01F4 (500) means a timeout of 5 s.
	 */
	TIMEOUT_MULTIPLIER("Timeout_Multiplier", 2, "Supervision timeout (x 10 ms)"),
	REASON("Reason", 2, "Reason of the rejection"),
	LAST_STATE("Last_State", 1, "Radio activity that ended"),
	NEXT_STATE("Next_State", 1, "Next radio activity"),
	NEXT_STATE_SYSTIME("Next_State_SysTime", 4, "System time of the next radio activity"),
	FW_ERROR_TYPE("FW_Error_Type", 1, "Type of the firmware error"),

	// LE meta events
	ROLE("Role", 1, "0x00 central, 0x01 peripheral"),
	PEER_ADDRESS_TYPE("Peer_Address_Type", 1, "0x00 public, 0x01 random"),
	PEER_ADDRESS("Peer_Address", 6, "Address of the peer device"),
	CONN_INTERVAL("Conn_Interval", 2, "Connection interval (x 1.25 ms)"),
	CONN_LATENCY("Conn_Latency", 2, "Slave latency in connection events"),
	SUPERVISION_TIMEOUT("Supervision_Timeout", 2, "Supervision timeout (x 10 ms)"),
	MASTER_CLOCK_ACCURACY("Master_Clock_Accuracy", 1, "Clock accuracy of the central"),
	NUM_REPORTS("Num_Reports", 1, "Number of reports in the event"),
	EVENT_TYPE("Event_Type", 1, "Type of the advertising packet"),
	ADDRESS_TYPE("Address_Type", 1, "0x00 public, 0x01 random"),
	ADDRESS("Address", 6, "Address of the advertiser"),
	/**
	 * Sizes DATA: a value of 0x1F gives 31 bytes of advertising data.
	 */
	LENGTH_DATA("Length", 1, "Length of the advertising data in bytes", "next"),
	DATA("Data", Constant.VARIABLE_LENGTH, "Advertising data"),
	RSSI("RSSI", 1, "RSSI in dBm"),
	LE_FEATURES("LE_Features", 8, "Bit mask of the LE features of the peer"),
	RANDOM_NUMBER("Random_Number", 8, "64-bit random number"),
	ENCRYPTED_DIVERSIFIER("Encrypted_Diversifier", 2, "16-bit encrypted diversifier"),
	MAX_TX_OCTETS("MaxTxOctets", 2, "Maximum payload octets transmitted"),
	MAX_TX_TIME("MaxTxTime", 2, "Maximum transmission time in us"),
	MAX_RX_OCTETS("MaxRxOctets", 2, "Maximum payload octets received"),
	MAX_RX_TIME("MaxRxTime", 2, "Maximum reception time in us"),
	/**
	 * Holds the X and Y coordinates of the P-256 point, 32 bytes each.
	 */
	LOCAL_P256_PUBLIC_KEY("Local_P256_Public_Key", 64, "Local public key"),
	DHKEY("DHKey", 32, "Diffie Hellman key"),
	LOCAL_RESOLVABLE_PRIVATE_ADDRESS("Local_Resolvable_Private_Address", 6, "Local resolvable private address"),
	PEER_RESOLVABLE_PRIVATE_ADDRESS("Peer_Resolvable_Private_Address", 6, "Resolvable private address of the peer"),
	DIRECT_ADDRESS_TYPE("Direct_Address_Type", 1, "Type of the directed address"),
	DIRECT_ADDRESS("Direct_Address", 6, "Address the advertising is directed to"),
	TX_PHY("TX_PHY", 1, "0x01 LE 1M, 0x02 LE 2M, 0x03 LE coded"),
	RX_PHY("RX_PHY", 1, "0x01 LE 1M, 0x02 LE 2M, 0x03 LE coded"),
	/**
	 * Declared after every "Connection_Handle" parameter on purpose: the service discovery parser
	 * keeps the last constant whose name matches ignoring case, and its label is spelled
	 * "Connection_handle".
	 */
	CONNECTION_HANDLE("Connection_handle", 2, "Connection handle");

	/**
	 * Display label, which several constants share. Not the same as the Java constant name
	 * returned by name().
	 */
	private String name;
	/**
	 * Width in bytes, or Constant.VARIABLE_LENGTH for a field sized by a length field or by the
	 * rest of the event.
	 */
	private int length;
	/**
	 * Free text shown to the user. It is never parsed.
	 */
	private String info;
	/**
	 * "next" for a one-byte length field that sizes the next parameter, else null.
	 */
	private String sizingParam;

	/**
	 * Used by every constant that is not a length field, giving it a null sizing marker.
	 */
	EHciEventParameters(String name, int length, String info) {
		this(name, length, info, null);
	}

	EHciEventParameters(String name, int length, String info, String sizingParam) {
		this.name = name;
		this.length = length;
		this.info = info;
		this.sizingParam = sizingParam;
	}

	/**
	 * Because labels repeat, this value cannot be mapped back to a single constant.
	 */
	public String getName() {
		return name;
	}

	/**
	 * May return Constant.VARIABLE_LENGTH, so check for it before using the result as a byte
	 * count.
	 */
	public int getLength() {
		return length;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Returns "next" only for the one-byte length fields built with four arguments, and null for
	 * the rest.
	 */
	public String getSizingParam() {
		return sizingParam;
	}
}
