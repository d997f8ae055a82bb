package com.st.mtt.bletoolaciprotocol;

/**
 * L2CAP commands: Connection Parameter Update and the
 * corresponding response.
 */
public enum EL2CAPCmd {
	/**
	 * The response carries the request's fields plus CE lengths, identifier and accept. Its
	 * timeout uses TIMEOUT_MULTIPLIER_L2CAP instead of TIMEOUT_MULTIPLIER.
	 */
	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQ((byte) 0x03, (byte) 0x01,
			new String[] {EHciCmdParameters.CONNECTION_HANDLE_L2CAP_UPDATE_REQUEST.name(),
					EHciCmdParameters.MIN_CONNECTION_INTERVAL.name(),
					EHciCmdParameters.MAX_CONNECTION_INTERVAL.name(),
					EHciCmdParameters.SLAVE_LATENCY.name(),
					EHciCmdParameters.TIMEOUT_MULTIPLIER.name() }, 
				new String[] {EHciCmdParameters.STATUS.name() }),

	ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_RESP((byte) 0x03, (byte) 0x02,
			new String[] {EHciCmdParameters.CONNECTION_HANDLE_L2CAP_UPDATE_RESPONSE.name(),
					EHciCmdParameters.MIN_CONNECTION_INTERVAL.name(),
					EHciCmdParameters.MAX_CONNECTION_INTERVAL.name(),
					EHciCmdParameters.SLAVE_LATENCY.name(),
					EHciCmdParameters.TIMEOUT_MULTIPLIER_L2CAP.name(),
					EHciCmdParameters.MIN_CE_LENGTH.name(),
					EHciCmdParameters.MAX_CE_LENGTH.name(),					
					EHciCmdParameters.IDENTIFIER.name(),
					EHciCmdParameters.ACCEPT.name() },
				new String[] {EHciCmdParameters.STATUS.name() }),
	/**
	 * This is a selector whose alias, DEFAULT_CMD_STACK, equals the alias of the variant below.
	 * Its CGID and CID stay 0, so getL2CAPCmd(0x00, 0x00) returns this constant before the two later
	 * entries with the same codes.
	 */
	DEFAULT_CMD_STACK(new Version[] { Version.BLE_STACK_V2_V3 }),
	/**
	 * getOpCodeName(0x00, 0x00, ver) returns "DEFAULT_CMD_STACK_BLE42" when ver is compatible with
	 * BLE_STACK_V2_V3. Otherwise it falls through to "DEFAULT_CMD".
	 */
	DEFAULT_CMD_STACK_BLE42("DEFAULT_CMD_STACK",(byte) 0x00, (byte) 0x00, null /* cmdParam */, null /* eventParams*/,  Version.BLE_STACK_V2_V3),
	/**
	 * Packet type 0x01 is mapped through EHCIPacketIndicator. The entries above without a packet
	 * type argument are fixed to HCI_COMMAND_PACKET.
	 */
	DEFAULT_CMD((byte) 0x01,(byte) 0x00, (byte) 0x00, null, null, "paramCode_unknow");

	private String description;
	private final byte ogf = EOFGValue.VENDOR_SPECIFIC_COMMANDS.getOGF();
	private byte ocf;
	private byte cgid;
	private byte cid;
	private String alias;
	private EHCIPacketIndicator packetType;
	private String[] cmdParam;
	private String[] cmdParamName;
	private String[] eventParam;
	private boolean versionSelector = false;
	private Version[] versions=null;
	private Version version;

	/**
	 * @param CGID
	 * @param CID
	 * @param cmdParam : command parameters array
	 * @param eventParam: output parameters array
	 */
	EL2CAPCmd(byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, String description) {
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =description;
		this.version=Version.UNKNOWN;
	}
	
	EL2CAPCmd(byte CGID, byte CID, String[] cmdParam, String[] eventParam) {
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =null;
		this.version=Version.UNKNOWN;

	}
	/**
	 * The alias lets getName() report the shared name while name() stays unique per variant.
	 */
	EL2CAPCmd(String alias, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this.alias=alias;
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =null;
		this.version=version;

	}	
	/**
	 * The version stays null and is never read by isCompatible, because versionSelector is checked
	 * first.
	 */
	EL2CAPCmd( Version[] versions) {
		this.alias=name();
		this.versionSelector=true;
		this.versions=versions;
	}

	// Getters
	public byte getCGID(){
		return this.cgid;
	}
	public byte getCID(){
		return this.cid;
	}
	public byte getOGF(){
		return this.ogf;
	}
	public byte getOCF(){
		return this.ocf;
	}
	public String[] getCmdParam(){
		return this.cmdParam;
	}
	
	public String[] getCmdParamName(){
		if(this.cmdParam!=null){

			cmdParamName=new String[cmdParam.length];
			for(int i=0;i<cmdParam.length;i++){
				if(EHciCmdParameters.valueOf(cmdParam[i])!=null)
					cmdParamName[i]=EHciCmdParameters.valueOf(cmdParam[i]).getName();
				else
					cmdParamName[i]=cmdParam[i];
			}
			return cmdParamName;
		}else
			return this.cmdParam;
	}
	
	public String[] getEventParam(){
		return this.eventParam;
	}

	/**
	 * Selectors never match here. The fallback name is "DEFAULT_CMD" even when the stack default
	 * is incompatible.
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		
		// For each possible value of EL2CAPCmd
		for(EL2CAPCmd l2capCmd : EL2CAPCmd.values())
			// If the Version complies AND the cgid and cid match return the enum
			if(l2capCmd.isCompatible(ver) && l2capCmd.getCGID() == cgid && l2capCmd.getCID() == cid)
				return l2capCmd.name();
		// Else return DEFAULT_CMD
		return DEFAULT_CMD.name();
	}
	
	/**
	 * This is an helper method to return the enum that matches the given CGID and CID.
	 * @return The enum corresponding to the given CGID and CID, DEFAULT_CMD if no
	 * match is found.
	 */
	public static EL2CAPCmd getL2CAPCmd(byte cgid, byte cid){
		
		// For each possible value of EL2CAPCmd
		for(EL2CAPCmd l2capCmd : EL2CAPCmd.values())
			if(l2capCmd.getCGID() == cgid && l2capCmd.getCID() == cid)
				// If the cgid and cid match return the enum
				return l2capCmd;
		
		// Else return DEFAULT_CMD
		return DEFAULT_CMD;
	}
	
	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Entries built without an alias report their constant name.
	 */
	public String getName() {
		if(alias==null)
			return name();
		
		else
			return alias;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public boolean isVersionSelector() {
		return versionSelector;
	}
	
	public Version[] getVersions() {
		return versions;
	}
	
	public boolean isCompatible(Version deviceVersion) {
		return !versionSelector && version.isCompatible(deviceVersion);
	}
}
