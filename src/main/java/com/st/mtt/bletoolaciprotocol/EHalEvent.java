package com.st.mtt.bletoolaciprotocol;

/**
 * HAL vendor events (Ecode 0x00xx, event group 0x00). Each (EGID, EID) pair is unique, since lookups return the first match in declaration order.
 */
public enum EHalEvent
{
	ACI_HAL_END_OF_RADIO_ACTIVITY_EVENT((byte)0x00,(byte)0x04,new String[]{EHciEventParameters.LAST_STATE.name(), EHciEventParameters.NEXT_STATE.name(), EHciEventParameters.NEXT_STATE_SYSTIME.name()}),
	ACI_HAL_SCAN_REQ_REPORT_EVENT((byte)0x00,(byte)0x05,new String[]{EHciEventParameters.RSSI.name(), EHciEventParameters.PEER_ADDRESS_TYPE.name(), EHciEventParameters.PEER_ADDRESS.name()}),
	ACI_HAL_FW_ERROR_EVENT((byte)0x00,(byte)0x06,new String[]{EHciEventParameters.FW_ERROR_TYPE.name(), EHciEventParameters.DATA_LENGTH.name(), EHciEventParameters.DATA.name()}),

	/**
	 * Fallback returned by both lookups.
	 */
	ACI_HAL_UNKNOW_EVENT((byte)0x00,(byte)0x00, null);

	private byte egid;
	private byte eid;
	/**
	 * Null for events with no listed parameters, so callers must check before iterating.
	 */
	private String[] eventParam;
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	private String description;

	//Constructor
	private EHalEvent(byte egid, byte eid, String[] eventParam){
		this.egid=egid;
		this.eid=eid;
		this.eventParam=eventParam;
		description = null;
	}

	//Getter
	public byte getEGID(){
		return egid;
	}
	public byte getEID(){
		return eid;
	}
	public String[] getEventParam() {
		return eventParam;
	}

	//Get event name from EGID and EID
	public static String getECodeName(byte egid,byte eid){
		return getEvent(egid, eid).name();
	}

	//Get event from EGID and EID
	public static EHalEvent getEvent(byte egid,byte eid){
		for(EHalEvent event: EHalEvent.values()){
			if(event.getEGID()==egid && event.getEID()==eid){
				return event;
			}
		}
		return ACI_HAL_UNKNOW_EVENT;
	}

	public EHCIPacketIndicator getPacketType()
	{
		return packetType;
	}

	public String getDescription()
	{
		return description;
	}
}
