package com.st.mtt.bletoolaciprotocol;

/**
 * 9.4.1	ACI_GATT_ATTRIBUTE_MODIFIED_EVENT
 * 9.4.2	ACI_GATT_PROC_TIMEOUT_EVENT
 * 9.4.3	ACI_ATT_EXCHANGE_MTU_RESP_EVENT
 * 9.4.4	ACI_ATT_FIND_INFO_RESP_EVENT
 * 9.4.5	ACI_ATT_FIND_BY_TYPE_VALUE_RESP_EVENT
 * 9.4.6	ACI_ATT_READ_BY_TYPE_RESP_EVENT
 * 9.4.7	ACI_ATT_READ_RESP_EVENT
 * 9.4.8	ACI_ATT_READ_BLOB_RESP_EVENT
 * 9.4.9	ACI_ATT_READ_MULTIPLE_RESP_EVENT
 * 9.4.10	ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT
 * 9.4.11	ACI_ATT_PREPARE_WRITE_RESP_EVENT
 * 9.4.12	ACI_ATT_EXEC_WRITE_RESP_EVENT
 * 9.4.13	ACI_GATT_INDICATION_EVENT
 * 9.4.14	ACI_GATT_NOTIFICATION_EVENT
 * 9.4.15	ACI_GATT_PROC_COMPLETE_EVENT
 * 9.4.16	ACI_GATT_ERROR_RESP_EVENT
 * 9.4.17	ACI_GATT_DISC_READ_CHARAC_BY_UUID_RESP_EVENT
 * 9.4.18	ACI_GATT_WRITE_PERMIT_REQ_EVENT
 * 9.4.19	ACI_GATT_READ_PERMIT_REQ_EVENT
 * 9.4.20	ACI_GATT_READ_MULTI_PERMIT_REQ_EVENT
 * 9.4.21	ACI_GATT_TX_POOL_AVAILABLE_EVENT
 * 9.4.22	ACI_GATT_SERVER_CONFIRMATION_EVENT
 */
public enum EGATTEvent {

    /**
     * The ATT_MODIFIED_EVT event is sent from the server to the client when an attribute is modified on the server side.
     */
    ACI_GATT_ATTRIBUTE_MODIFIED_EVENT((byte)0x03,(byte)0x01,new String[]{"CONN_HANDLE_ATTRIBUTE",
            "ATTRIBUTE_HANDLE","ATTR_DATA_LENGTH","OFFSET_ATTRIBUTE","ATTRIBUTE_VALUE"}),
    /**
     * The ACI_GATT_PROC_TIMEOUT_EVENT event is sent from the server to the client to report timeout conditions
     */
    ACI_GATT_PROC_TIMEOUT_EVENT((byte)0x03,(byte)0x02,new String[]{"CONN_HANDLE_TIMEOUT",
            "EVENT_DATA_LENGTH_ALWAYS0"}),
    /**
     * This event is sent by the client when the Exchange_MTU_Response PDU is received
     */
    ACI_ATT_EXCHANGE_MTU_RESP_EVENT((byte)0x03,(byte)0x03,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH_ALWAYS1","SERVER_RX_MTU"}),
    /**
     * This event is generated when the response to Find Information Request procedure is received
     */
    ACI_ATT_FIND_INFO_RESP_EVENT((byte)0x03,(byte)0x04,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "FORMAT","EVENT_DATA_LENGTH","HANDLE_UUID_PAIR"}),
    /**
     * This event is generated when the response to Find All Attribute Requests have been received
     */
    ACI_ATT_FIND_BY_TYPE_VALUE_RESP_EVENT((byte)0x03,(byte)0x05,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH_INFO_LIST","HANDLES_INFO_LIST"}),
    /**
     * This event is generated when the attribute handles and attribute values for the attributes of a given
     * characteristic type have been discovered
     */
    ACI_ATT_READ_BY_TYPE_RESP_EVENT((byte)0x03,(byte)0x06,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "HANDLES_VALUE_PAIR_LENGTH","DATA_LENGTH_OF_PAIR_DATA","HANDLES_VALUE_PAIR"}),
    /**
     * This event is generated in response to Read Request
     */
    ACI_ATT_READ_RESP_EVENT((byte)0x03,(byte)0x07,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH_ATTIBUTE_VALUE","VALUE_OF_ATTRIBUTE"}),
    /**
     * This event is generated in response to Read Blob Request
     */
    ACI_ATT_READ_BLOB_RESP_EVENT((byte)0x03,(byte)0x08,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH_ATTIBUTE_VALUE","VALUE_OF_ATTRIBUTE"}),
    /**
     * This event is generated in response to read multiple Request
     */
    ACI_ATT_READ_MULTIPLE_RESP_EVENT((byte)0x03,(byte)0x09,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH","SET_OF_VALUE"}),
    /**
     * This event is generated in response to Read by group type Request
     */
    ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT((byte)0x03,(byte)0x0A,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "ATTRIBUTE_DATA_LENGTH","ATTRIBUTE_DATA_LIST_LENGTH","ATTRIBUTE_DATA_LIST"}),
    /**
     * Shares group 0x03 and id 0x0A with ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT, but lists the two
     * length parameters in the opposite order. getECodeName and getEvent scan values() in
     * declaration order and stop at the first match, so they never return this constant. Code that
     * wants this parameter order must refer to it by name.
     */
    ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT_BLUE((byte)0x03,(byte)0x0A,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "ATTRIBUTE_DATA_LIST_LENGTH","ATTRIBUTE_DATA_LENGTH","ATTRIBUTE_DATA_LIST"}),
    /**
     * This event is generated in response to a Prepare Write Request
     */
    ACI_ATT_PREPARE_WRITE_RESP_EVENT((byte)0x03,(byte)0x0C,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH","ATTRIBUTE_HANDLE_WRTTEN", "OFFSET_WRITTEN", "PART_OF_VALUE"}),
    /**
     * This event is generated in response to Execute Write Request
     */
    ACI_ATT_EXEC_WRITE_RESP_EVENT((byte)0x03,(byte)0x0D,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "EVENT_DATA_LENGTH_ALWAYS0"}),
    /**
     * This event is generated to indicate about the indicate value notified by BLE Stack
     */
    ACI_GATT_INDICATION_EVENT((byte)0x03,(byte)0x0E,new String[]{"CONN_HANDLE_EVENT",
            "ATTRIBUTE_HANDLE_INDICATOR", "ATTRIBUTE_VALUE_LENGTH", "ATTRIBUTE_VALUE"}),
    /**
     * This event is generated to indicate about the notified value by BLE Stack
     */
    ACI_GATT_NOTIFICATION_EVENT((byte)0x03,(byte)0x0F,new String[]{"CONN_HANDLE_EVENT",
            "ATTRIBUTE_HANDLE_INDICATOR","ATTRIBUTE_VALUE_LENGTH", "ATTRIBUTE_VALUE"}),
    /**
     * This event is generated when a GATT procedure completes either with error or success
     */
    ACI_GATT_PROC_COMPLETE_EVENT((byte)0x03,(byte)0x10,new String[]{"CONNECTION_HANDLE_GATT_PROC",
            "ERROR_CODE"}),
    /**
     * This event is generated when error is reported by consumer
     */
    ACI_GATT_ERROR_RESP_EVENT((byte)0x03,(byte)0x11,new String[]{"CONNECTION_HANDLE_GATT_PROC_RUNNING",
            "REQ_OPCODE","ATTR_HANDLE_RESP", "ERROR_CODE_RESP"}),
    /**
     * This event is generated in response to a discover or read characteristic by UUID procedure
     */
    ACI_GATT_DISC_READ_CHARAC_BY_UUID_RESP_EVENT((byte)0x03,(byte)0x12,new String[]{"CONNECTION_HANDLE_GATT_PROC",
            "ATTRIBUTE_VALUE_LENGTH","ATTRIBUTE_VALUE"}),
    /**
     * This event is generated by the GATT server to device a write request of an attribute from client
     */
    ACI_GATT_WRITE_PERMIT_REQ_EVENT((byte)0x03,(byte)0x13,new String[]{"CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE",
            "ATTRIBUTE_HANDLE_CLIENT","EVENT_DATA_LENGTH", "DATA_BUFFER"}),
    /**
     * This event is generated by the GATT server to device a read request of an attribute from client
     */
    ACI_GATT_READ_PERMIT_REQ_EVENT((byte)0x03,(byte)0x14,new String[]{"CONN_HANDLE_REQ_TO_READ_ATTRIBUTE",
            "ATTRIBUTE_HANDLE_CLIENT_TO_BE_READ","DATA_LENGTH_OF_DATA_TO_FOLLOW_READ", "OFFSET"}),
    /**
     * This event is generated by the GATT server to device read multiple of an attribute from client
     */
    ACI_GATT_READ_MULTI_PERMIT_REQ_EVENT((byte)0x03,(byte)0x15,new String[]{"CONN_HANDLE_TO_READ_ATTRIBUTE",
            "DATA_LENGTH_OF_DATA_TO_FOLLOW","DATA_BUFFER_ATTRIBUTES"}),
    /**
     * This event is generated in response to a read with extended attribute value
     */
    ACI_GATT_READ_EXT_EVENT((byte)0x03,(byte)0x1D,new String[]{"CONN_HANDLE_TO_READ_EXT_EVENT",
            "OFFSET_READ_EXT_EVENT","EVENT_DATA_LENGTH","VALUE_OF_ATTRIBUTE_READ_EXT_EVENT"}),
    /**
     * This event is generated by GATT server to notify indication value
     */
    ACI_GATT_INDICATION_EXT_EVENT((byte)0x03,(byte)0x1E,new String[]{"CONNECTION_HANDLE_GATT_RESP",
            "ATTRIBUTE_HANDLE_INDICATOR", "OFFSET_READ_EXT_EVENT","DATA_LENGTH_OF_ATTRIBUTE_VALUE",
            "DATA_ATTRIBUTE_CURRENT_VAL"}),
    /**
     * This event is generated by the GATT server to notify notification value
     */
    ACI_GATT_NOTIFICATION_EXT_EVENT((byte)0x03,(byte)0x1F,new String[]{"CONN_HANDLE_TO_READ_EXT_EVENT",
            "ATTRIBUTE_HANDLE_INDICATOR", "OFFSET_READ_EXT_EVENT","DATA_LENGTH_OF_ATTRIBUTE_VALUE",
            "DATA_ATTRIBUTE_CURRENT_VAL"}),
    /**
     * This event is generated when the BLE stack may send another packet from Controller to Host.
     */
    ACI_GATT_TX_POOL_AVAILABLE_EVENT((byte)0x03,(byte)0x16,new String[]{"CONNECTION_HANDLE_GATT_PROC_RUNNING",
            "AVAILABLE_BUFFERS"}),
    /**
     * Notifies the GATT server that the indication has been confirmed by the client
     */
    ACI_GATT_SERVER_CONFIRMATION_EVENT((byte)0x03,(byte)0x17,null),
    /**
     * This event is generated to the GATT server to device a prepare write request from a client
     */
    ACI_GATT_PREPARE_WRITE_PERMIT_REQ_EVENT((byte)0x03,(byte)0x18,new String[]{"CONN_HANDLE_REQ_TO_WRITE_ATTRIBUTE",
            "ATTRIBUTE_HANDLE_INDICATOR", "VAL_OFFSET_PREPARE_WRITE","DATA_LENGTH_DATA_FEILD",
            "DATA_HAS_REQ_TO_WRITE"}),
    /**
     * Default
     */
    EVT_UNKNOW((byte)0x00,(byte)0x00,null);


    /**
     * All fields are assigned only in the constructor, so each constant keeps the same group, id
     * and parameter list for the life of the program.
     */
    private byte egid;
    private byte eid;
    private String eventParam[];
    private EHCIPacketIndicator packetType;
    private String description;

    private EGATTEvent(byte egid,byte eid, String param[]){
        // Every constant gets HCI_COMMAND_PACKET here, so the packet type cannot be used to tell
        // one GATT event from another.
        this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
        this.egid = egid;
        this.eid = eid;
        this.eventParam = param;
        // The description stays null for every constant, so callers of getDescription must handle
        // null.
        this.description = null;
    }

    public byte getEGID(){
        return this.egid;
    }

    public byte getEID(){
        return this.eid;
    }

    /**
     * Returns the constant's own array, not a copy. Writing into it changes the list seen by every
     * user of this constant. It is null for ACI_GATT_SERVER_CONFIRMATION_EVENT and EVT_UNKNOW. The
     * names are in field order, and the two read-by-group-type constants differ only in that
     * order, so the order must be kept.
     */
    public String[] getEventParam() {
        return eventParam;
    }

    /**
     * Linear search in declaration order, where the first constant matching both group and id
     * wins. For example, (0x03, 0x0F) gives "ACI_GATT_NOTIFICATION_EVENT". Any pair with no match
     * gives "EVT_UNKNOW", and so does (0x00, 0x00), which matches EVT_UNKNOW itself. The result is
     * always the same as getEvent(egid, eid).name().
     */
    public static String getECodeName(byte egid, byte eid){
        for(EGATTEvent c : EGATTEvent.values()){
            if(c.getEGID()==egid && c.getEID()==eid)
                return c.name();
        }
        return EVT_UNKNOW.name();
    }

    /**
     * Same search as getECodeName, but returns the constant itself. It never returns null, because
     * EVT_UNKNOW is returned for any unmatched pair. Ids are not declared in ascending order (0x1D
     * to 0x1F come before 0x16). The search does not depend on that order except where two
     * constants share a pair.
     */
    public static EGATTEvent getEvent(byte egid, byte eid){
        for(EGATTEvent c : EGATTEvent.values()){
            if(c.getEGID()==egid && c.getEID()==eid)
                return c;
        }
        return EVT_UNKNOW;
    }

    public EHCIPacketIndicator getPacketType() {
        return packetType;
    }

    public String getDescription(){
        return this.description;
    }
}
