/*
 * Maps an (egid, eid) byte pair to a named GAP event. Each event also lists the names of the
 * EHciEventParameters constants that describe its payload. Both static lookups scan values() in
 * declaration order, return the first match, and fall back to ACI_UNKNOW_EVENT.
 */
package com.st.mtt.bletoolaciprotocol;

public enum EGAPEvent 
{	
	
	/**
	 * Every real event uses egid 0x01, and a null parameter array marks an event with no listed
	 * parameters.
	 */
	ACI_GAP_LIMITED_DISCOVERABLE_EVENT((byte)0x01,(byte)0x00,null),
	ACI_GAP_PAIRING_COMPLETE_EVENT((byte)0x01,(byte)0x01, new String[] {EHciEventParameters.CONNECTION_HANDLE_PAIRING.name(),EHciEventParameters.STATUS_PAIRING_EVENT.name(),EHciEventParameters.REASON_CODE_PAIRING.name()} ),
	ACI_GAP_PASS_KEY_REQ_EVENT((byte)0x01,(byte)0x02,new String[] {EHciEventParameters.CONN_HANDLE_EVENT_PASSKEY.name()} ),
	ACI_GAP_AUTHORIZATION_REQ_EVENT((byte)0x01,(byte)0x03,new String[] {EHciEventParameters.CONN_HANDLE_EVENT_AUTORIZATION.name()} ),
	ACI_GAP_SLAVE_SECURITY_INITIATED_EVENT((byte)0x01,(byte)0x04,null     ),
	ACI_GAP_BOND_LOST_EVENT((byte)0x01,(byte)0x05,null     ),
	ACI_GAP_PROC_COMPLETE_EVENT((byte)0x01,(byte)0x07, new String[] {EHciEventParameters.PROCEDURE_CODE.name(),EHciEventParameters.STATUS_GAP_PROC.name(),EHciEventParameters.PROCEDURE_SPECIFIC_DATA.name()} ),
	ACI_GAP_ADDR_NOT_RESOLVED_EVENT((byte)0x01,(byte)0x08, new String[] {EHciEventParameters.CONN_HANDLE_PRIVATE_ADDRESS.name()} ),
	ACI_GAP_NUMERIC_COMPARISON_VALUE_EVENT((byte)0x01,(byte)0x09, new String[] {EHciEventParameters.CONNECTION_HANDLE_GATT_CMD.name(),EHciEventParameters.CONFIRM_YES_NO.name()} ),
	ACI_GAP_KEYPRESS_NOTIFICATION_EVENT((byte)0x01,(byte)0x0A, new String[] {EHciEventParameters.CONNECTION_HANDLE_GATT_CMD.name(),EHciEventParameters.NOTIFICATION_TYPE.name()} ),

	/**
	 * The fallback result, and also what a lookup of (0x00, 0x00) matches directly.
	 */
	ACI_UNKNOW_EVENT((byte)0x00,(byte)0x00, null);    
	 
	
	private byte egid;
	private byte eid;
	private String[] eventParam;

	private EHCIPacketIndicator packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
	
	private String description;
	
	//Constructor
	private EGAPEvent(byte egid, byte eid, String[] eventParam){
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
	/**
	 * May return null; it hands back the constant's own array.
	 */
	public String[] getEventParam() {
		return eventParam;
	}
	
	//Get event name from EGID and EID
	public static String getECodeName(byte egid,byte eid){
		for(EGAPEvent event: EGAPEvent.values()){
			if(event.getEGID()==egid && event.getEID()==eid){
				return event.name();
			}
		}
			return ACI_UNKNOW_EVENT.name();
		}
		
	//Get event from EGID and EID
	public static EGAPEvent getEvent(byte egid,byte eid){
		for(EGAPEvent event: EGAPEvent.values()){
			if(event.getEGID()==egid && event.getEID()==eid){
				return event;
			}
		}
			return ACI_UNKNOW_EVENT;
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
