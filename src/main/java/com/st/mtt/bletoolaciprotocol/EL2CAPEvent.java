package com.st.mtt.bletoolaciprotocol;

/**
 * L2CAP vendor events (Ecode 0x08xx, event group 0x02). Each (EGID, EID) pair is unique, since lookups return the first match in declaration order.
 */
public enum EL2CAPEvent
{
	ACI_L2CAP_CONNECTION_UPDATE_RESP_EVENT((byte)0x02,(byte)0x00,new String[]{EHciEventParameters.CONNECTION_HANDLE_L2CAP.name(), EHciEventParameters.RESULT.name()}),
	ACI_L2CAP_PROC_TIMEOUT_EVENT((byte)0x02,(byte)0x01,new String[]{EHciEventParameters.CONNECTION_HANDLE_L2CAP.name(), EHciEventParameters.DATA_LENGTH.name(), EHciEventParameters.DATA.name()}),
	ACI_L2CAP_CONNECTION_UPDATE_REQ_EVENT((byte)0x02,(byte)0x02,new String[]{EHciEventParameters.CONNECTION_HANDLE_L2CAP.name(), EHciEventParameters.IDENTIFIER.name(), EHciEventParameters.L2CAP_LENGTH.name(), EHciEventParameters.INTERVAL_MIN.name(), EHciEventParameters.INTERVAL_MAX.name(), EHciEventParameters.SLAVE_LATENCY.name(), EHciEventParameters.TIMEOUT_MULTIPLIER.name()}),
	ACI_L2CAP_COMMAND_REJECT_EVENT((byte)0x02,(byte)0x0A,new String[]{EHciEventParameters.CONNECTION_HANDLE_L2CAP.name(), EHciEventParameters.IDENTIFIER.name(), EHciEventParameters.REASON.name(), EHciEventParameters.DATA_LENGTH.name(), EHciEventParameters.DATA.name()}),

	/**
	 * Fallback returned by both lookups.
	 */
	ACI_L2CAP_UNKNOW_EVENT((byte)0x00,(byte)0x00, null);

	private byte egid;
	private byte eid;
	/**
	 * Null for events with no listed parameters, so callers must check before iterating.
	 */
	private String[] eventParam;
	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	private String description;

	//Constructor
	private EL2CAPEvent(byte egid, byte eid, String[] eventParam){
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
	public static EL2CAPEvent getEvent(byte egid,byte eid){
		for(EL2CAPEvent event: EL2CAPEvent.values()){
			if(event.getEGID()==egid && event.getEID()==eid){
				return event;
			}
		}
		return ACI_L2CAP_UNKNOW_EVENT;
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
