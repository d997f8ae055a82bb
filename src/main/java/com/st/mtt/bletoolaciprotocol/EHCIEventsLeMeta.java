/*
 * Names LE meta subevents by event and subevent code, and gives each one a display literal and its
 * parameter names from EHciEventParameters in field order. A decoder can name a received 0x3E
 * event with getEventName, pass that name to valueOf, and then read getLiteral and
 * getEventParameters from the constant.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * LE meta subevents (event code 0x3E, Bluetooth Core specification), each with a display name and
 * its parameter names (EHciEventParameters) in the order the fields follow the subevent code. An
 * advertising report is read as one report: the layout of Num_Reports 1.
 */
public enum EHCIEventsLeMeta {
    /**
     * Subevent 0x01. The parameter names run from Status to the master clock accuracy, in the
     * order the fields follow the subevent byte.
     */
    HCI_LE_CONNECTION_COMPLETE_EVENT((byte)0x3E,(byte)0x01,"LE Connection Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.ROLE.name(), EHciEventParameters.PEER_ADDRESS_TYPE.name(), EHciEventParameters.PEER_ADDRESS.name(), EHciEventParameters.CONN_INTERVAL.name(), EHciEventParameters.CONN_LATENCY.name(), EHciEventParameters.SUPERVISION_TIMEOUT.name(), EHciEventParameters.MASTER_CLOCK_ACCURACY.name()}),
    HCI_LE_ADVERTISING_REPORT_EVENT((byte)0x3E,(byte)0x02,"LE Advertising Report",new String[]{EHciEventParameters.NUM_REPORTS.name(), EHciEventParameters.EVENT_TYPE.name(), EHciEventParameters.ADDRESS_TYPE.name(), EHciEventParameters.ADDRESS.name(), EHciEventParameters.LENGTH_DATA.name(), EHciEventParameters.DATA.name(), EHciEventParameters.RSSI.name()}),
    HCI_LE_CONNECTION_UPDATE_COMPLETE_EVENT((byte)0x3E,(byte)0x03,"LE Connection Update Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.CONN_INTERVAL.name(), EHciEventParameters.CONN_LATENCY.name(), EHciEventParameters.SUPERVISION_TIMEOUT.name()}),
    HCI_LE_READ_REMOTE_USED_FEATURES_COMPLETE_EVENT((byte)0x3E,(byte)0x04,"LE Read Remote Used Features Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.LE_FEATURES.name()}),
    HCI_LE_LONG_TERM_KEY_REQUEST_EVENT((byte)0x3E,(byte)0x05,"LE Long Term Key Request",new String[]{EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.RANDOM_NUMBER.name(), EHciEventParameters.ENCRYPTED_DIVERSIFIER.name()}),
    /**
     * Subevent 0x06 has no entry (the codes jump from 0x05 to 0x07), so getEventName maps it to
     * EVT_LE_META_UNKNOW.
     */
    HCI_LE_DATA_LENGTH_CHANGE_EVENT((byte)0x3E,(byte)0x07,"LE Data Length Change",new String[]{EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.MAX_TX_OCTETS.name(), EHciEventParameters.MAX_TX_TIME.name(), EHciEventParameters.MAX_RX_OCTETS.name(), EHciEventParameters.MAX_RX_TIME.name()}),
    HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_COMPLETE_EVENT((byte)0x3E,(byte)0x08,"LE Read Local P-256 Public Key Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.LOCAL_P256_PUBLIC_KEY.name()}),
    HCI_LE_GENERATE_DHKEY_COMPLETE_EVENT((byte)0x3E,(byte)0x09,"LE Generate DHKey Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.DHKEY.name()}),
    HCI_LE_ENHANCED_CONNECTION_COMPLETE_EVENT((byte)0x3E,(byte)0x0A,"LE Enhanced Connection Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.ROLE.name(), EHciEventParameters.PEER_ADDRESS_TYPE.name(), EHciEventParameters.PEER_ADDRESS.name(), EHciEventParameters.LOCAL_RESOLVABLE_PRIVATE_ADDRESS.name(), EHciEventParameters.PEER_RESOLVABLE_PRIVATE_ADDRESS.name(), EHciEventParameters.CONN_INTERVAL.name(), EHciEventParameters.CONN_LATENCY.name(), EHciEventParameters.SUPERVISION_TIMEOUT.name(), EHciEventParameters.MASTER_CLOCK_ACCURACY.name()}),
    /**
     * Starts like the advertising report, but the direct address type and direct address replace
     * the data length and data.
     */
    HCI_LE_DIRECT_ADVERTISING_REPORT_EVENT((byte)0x3E,(byte)0x0B,"LE Direct Advertising Report",new String[]{EHciEventParameters.NUM_REPORTS.name(), EHciEventParameters.EVENT_TYPE.name(), EHciEventParameters.ADDRESS_TYPE.name(), EHciEventParameters.ADDRESS.name(), EHciEventParameters.DIRECT_ADDRESS_TYPE.name(), EHciEventParameters.DIRECT_ADDRESS.name(), EHciEventParameters.RSSI.name()}),
    HCI_LE_PHY_UPDATE_COMPLETE_EVENT((byte)0x3E,(byte)0x0C,"LE PHY Update Complete",new String[]{EHciEventParameters.STATUS.name(), EHciEventParameters.CONNECTION_HANDLE.name(), EHciEventParameters.TX_PHY.name(), EHciEventParameters.RX_PHY.name()}),
    /**
     * Fallback returned by getEventName. Its parameter list is null.
     */
    EVT_LE_META_UNKNOW((byte)0x3E,(byte)0x00,"LE Meta Event Unknow",null);

    /**
     * Every entry uses event code 0x3E. getEventName compares this field and subEvent as signed
     * bytes against its arguments.
     */
    private byte event;
    private byte subEvent;
    private String literal;
    /**
     * Null only for EVT_LE_META_UNKNOW, so callers must check it before iterating.
     */
    private String[] eventParameters;

    private EHCIEventsLeMeta(byte _event, byte _subEvent, String _literal, String[] _eventParameters){
        this.event = _event;
        this.subEvent = _subEvent;
        this.literal = _literal;
        this.eventParameters = _eventParameters;
    }

    public String getLiteral(){
        return this.literal;
    }

    public String[] getEventParameters(){
        return this.eventParameters;
    }

    /**
     * @return the name of the constant matching the event and subevent codes,
     *         EVT_LE_META_UNKNOW's name if none does
     */
    public static String getEventName(byte _event, byte _subEvent){
        // Linear scan in declaration order. No two entries share a (event, subevent) pair, so the
        // first match is the only one. Example: (0x3E, 0x0C) returns
        // HCI_LE_PHY_UPDATE_COMPLETE_EVENT, while (0x3E, 0x06), or any event code other than 0x3E,
        // falls through to the fallback.
        for(EHCIEventsLeMeta index : EHCIEventsLeMeta.values())
            if(index.event==_event && index.subEvent==_subEvent)
                return index.name();
        // (0x3E, 0x00) also yields this name, but through the loop itself, since the fallback's
        // own entry carries those codes.
        return EVT_LE_META_UNKNOW.name();
    }
}
