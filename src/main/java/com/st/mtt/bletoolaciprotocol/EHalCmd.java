/*
 * Catalogues the vendor-specific HAL and utility commands, pairing each constant's CGID/CID byte
 * pair with the names of its command and return parameters. getHalCmd and getOpCodeName scan
 * values() in declaration order and take the first hit. Where two constants share a code pair the
 * earlier one wins, and DEFAULT_CMD comes back when nothing matches. Some commands have
 * per-stack-version variants: a selector constant holds a list of versions, and each variant
 * carries an alias equal to the selector's name plus a single Version. isCompatible filters out
 * selectors, so getOpCodeName picks the variant whose Version accepts the device version.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * The HAL sets and returns configuration data, starts and resets the firmware,
 * controls the low power modes and starts direct tests.
 */
public enum EHalCmd {

	/**
	 * Listed first, so getHalCmd((byte)0x00,(byte)0x00) returns this constant rather than the
	 * selectors, TEST_CMD or DEFAULT_CMD, which also hold 0x00/0x00.
	 */
	ACI_HAL_GET_FW_BUILD_NUMBER((byte) 0x00, (byte) 0x00, null,  new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.REVISION_NUMBER.name() }),
	ACI_HAL_WRITE_CONFIG_DATA((byte) 0x00, (byte) 0x0C, new String[] { EHciCmdParameters.OFFSET_WRITE_CONFIG.name(), EHciCmdParameters.LENGTH.name(),EHciCmdParameters.VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_READ_CONFIG_DATA((byte) 0x00, (byte) 0x0D, new String[] { EHciCmdParameters.OFFSET_READ_CONFIG.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE.name() }),
	ACI_HAL_SET_TX_POWER_LEVEL((byte) 0x00, (byte) 0x0F, new String[] { EHciCmdParameters.EN_HIGH_POWER.name(), EHciCmdParameters.PA_LEVEL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_DEVICE_STANDBY("ACI_HAL_DEVICE_STANDBY",(byte) 0x00, (byte) 0x13, null, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	ACI_HAL_LE_TX_TEST_PACKET_NUMBER((byte) 0x00, (byte) 0x14, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.PACKET_COUNTER.name() }),

	/**
	 * Selector built by the Version[] constructor, so its CGID and CID stay 0 and it has no
	 * parameters and no single version; the two variants below share its display name through
	 * their alias.
	 */
	ACI_HAL_TONE_START(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	ACI_HAL_TONE_START_BLE40("ACI_HAL_TONE_START", (byte) 0x00, (byte) 0x15,new String[] { EHciCmdParameters.CHANNEL_ID.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	ACI_HAL_TONE_START_BLE42("ACI_HAL_TONE_START", (byte) 0x00, (byte) 0x15,new String[] { EHciCmdParameters.CHANNEL_ID.name(), EHciCmdParameters.FREQUENCY_OFFSET.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	

	ACI_HAL_TONE_STOP((byte) 0x00, (byte) 0x16, null, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_GET_LINK_STATUS((byte) 0x00, (byte) 0x17,null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LINK_STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE_16_LINK_STATUS.name()}),
	ACI_HAL_SET_RADIO_ACTIVITY_MASK((byte) 0x00, (byte) 0x18, new String[] { EHciCmdParameters.RADIO_ACTIVITY_MASK.name()}, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_GET_ANCHOR_PERIOD((byte) 0x00, (byte) 0x19,null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ANCHOR_INTERVAL.name(), EHciCmdParameters.MAX_SLOT.name() }),
	
	ACI_HAL_SET_EVENT_MASK(new Version[] { Version.BLE_STACK_V2_V3 }),
	ACI_HAL_SET_EVENT_MASK_BLE42("ACI_HAL_SET_EVENT_MASK", (byte) 0x00, (byte) 0x1A,new String[] { EHciCmdParameters.EVENT_MASK.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	
	ACI_HAL_GET_PM_DEBUG_INFO((byte) 0x00, (byte) 0x30, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ALLOCATED_FOR_TX.name(), EHciCmdParameters.ALLOCATED_FOR_RX.name(), EHciCmdParameters.ALLOCATED_MBLOCKS.name() }),
	/**
	 * Shares 0x00/0x30 with ACI_HAL_GET_PM_DEBUG_INFO above, so getHalCmd returns that earlier
	 * constant for this pair; getOpCodeName does the same, since both constants carry
	 * Version.UNKNOWN and get the same compatibility result.
	 */
	ACI_HAL_PROPRIETARY1((byte) 0x00, (byte) 0x30, new String[] { EHciCmdParameters.REGISTER_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.RADIO_REGISTER_VALUE.name() }),
	ACI_HAL_PROPRIETARY2((byte) 0x00, (byte) 0x31,  new String[] { EHciCmdParameters.REGISTER_ADDRESS_WRITTEN.name() ,EHciCmdParameters.REGISTER_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_READ_RAW_RSSI((byte) 0x00, (byte) 0x32, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.RAW_RSSI_VALUE.name() }),
	ACI_HAL_RX_START((byte) 0x00, (byte) 0x33, new String[] { EHciCmdParameters.RX_CHANNEL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_RX_STOP((byte) 0x00, (byte) 0x34, null, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_HAL_STACK_RESET((byte) 0x00, (byte) 0x3B, null, new String[] { EHciCmdParameters.STATUS.name() }),

	// Utility Commands
	ACI_UPDATER_START((byte) 0x00, (byte) 0x20, null, null),
	/**
	 * These updater entries, like ACI_UPDATER_START above, have null parameter lists, so
	 * getCmdParam, getEventParam and getCmdParamName return null for them.
	 */
	ACI_HAL_UPDATER_REBOOT((byte) 0x00, (byte) 0x21, null, null),
	ACI_HAL_GET_UPDATER_VERSION((byte) 0x00, (byte) 0x22, null, null),
	ACI_HAL_GET_UPDATER_BUFSIZE((byte) 0x00, (byte) 0x23, null, null),
	ACI_HAL_UPDATER_ERASE_BLUE_FLAG((byte) 0x00, (byte) 0x24, null, null),
	ACI_HAL_UPDATER_RESET_BLUE_FLAG((byte) 0x00, (byte) 0x25, null, null),
	ACI_HAL_UPDATER_ERASE_SECTOR((byte) 0x00, (byte) 0x26, null, null),
	ACI_HAL_UPDATER_PROG_DATA_BLK((byte) 0x00, (byte) 0x27, null, null),
	ACI_HAL_UPDATER_READ_DATA_BLK((byte) 0x00, (byte) 0x28,null, null),
	ACI_HAL_UPDATER_CALC_CRC((byte) 0x00, (byte) 0x29,null, null),
	ACI_HAL_UPDATER_HW_VERSION((byte) 0x00, (byte) 0x2a, null, null),

	// Test
	TEST_CMD((byte) 0x00, (byte) 0x00, (byte) 0x0, new String[] { "Test", "GetCmdParam"}, new String[] { "Test", "GetEventParam" }, new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name())),

	
	// BlueNRG
	VS_HCI_C2_WRITE_REGISTER_V3("VS_HCI_C2_WRITE_REGISTER",(byte) 0x10, (byte) 0x00, (byte) 0x50, new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(), EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() }, null, Version.BLE_STACK_V3),
	/**
	 * Both register-access constants pass packet byte 0x10 through the seven-argument constructor
	 * and use the alias to drop the _V3 suffix from the shown name; the write variant has no event
	 * parameters.
	 */
	VS_HCI_C2_READ_REGISTER_V3("VS_HCI_C2_READ_REGISTER",(byte) 0x10, (byte) 0x00, (byte) 0x51, new String[] {EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE04.name()}, Version.BLE_STACK_V3),
	
	
	// Default
	DEFAULT_CMD((byte) 0x00, (byte) 0x00, (byte) 0x0, null /* cmdParam */,
			null /* eventParam */, new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name()));

	/**
	 * Same value for every constant, taken from EOFGValue.VENDOR_SPECIFIC_COMMANDS, so only cgid
	 * and cid tell constants apart in lookups.
	 */
	private final byte ogf = EOFGValue.VENDOR_SPECIFIC_COMMANDS.getOGF();
	private byte ocf;
	private byte cgid;
	private byte cid;
	private String alias;
	private EHCIPacketIndicator packetType;
	private String[] cmdParam;
	private String[] cmdParamName;
	private String[] eventParam;
	private String description;
	private boolean versionSelector = false;
	private Version[] versions=null;
	private Version version;

    /**
     * This is an helper method to return the enum that matches the given CGID and CID.
     * @return The enum corresponding to the given CGID and CID, DEFAULT_CMD if no
     * match is found.
     */
	public static EHalCmd getHalCmd(byte cgid, byte cid){
        
        // For each possible value of EHalCmd
		for(EHalCmd halCmd : EHalCmd.values())
			if(halCmd.getCGID() == cgid && halCmd.getCID() == cid)
			    // If the cgid and cid match return the enum
				return halCmd;
        
        // Else return DEFAULT_CMD
		return DEFAULT_CMD;
	}
	
	/**
	 * @param CGID
	 * @param CID
	 * @param cmdParam : command parameters array
	 * @param eventParam: output parameters array
	 */
	EHalCmd(byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, String description) {
		// The raw packet byte is mapped through EHCIPacketIndicator.getPacketIndicator; TEST_CMD
		// and DEFAULT_CMD use this constructor and store the PARAM_CODE_UNKNOW name as their
		// description.
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =description;
		this.version=Version.UNKNOWN;
	}
	
	/**
	 * Most constants use this form: command packet type, no alias so getName falls back to name(),
	 * and Version.UNKNOWN.
	 */
	EHalCmd(byte CGID, byte CID, String[] cmdParam, String[] eventParam) {
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =null;
		this.version=Version.UNKNOWN;

	}
	EHalCmd(String alias, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this.alias=alias;
		this.packetType = EHCIPacketIndicator.HCI_COMMAND_PACKET;
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =null;
		this.version=version;

	}
	EHalCmd(String alias, byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this.alias=alias;
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description =null;
		this.version=version;
	}

	
	/**
	 * Only alias, versionSelector and versions are set, and version stays null. name() already
	 * works here because the Enum superclass constructor has set the name. isCompatible tests
	 * versionSelector first, so it never dereferences the null version.
	 */
	EHalCmd( Version[] versions) {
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
	
	public String[] getEventParam(){
		return this.eventParam;
	}
	/**
	 * Maps each stored constant name to EHciCmdParameters' getName(). valueOf throws
	 * IllegalArgumentException for strings that are not constant names, such as TEST_CMD's "Test",
	 * so those are kept as given. The array is rebuilt on every call and also kept in
	 * cmdParamName; a null cmdParam returns null.
	 */
	public String[] getCmdParamName(){
		if(this.cmdParam!=null){

			cmdParamName=new String[cmdParam.length];
			for(int i=0;i<cmdParam.length;i++){
				try{
					cmdParamName[i]=EHciCmdParameters.valueOf(cmdParam[i]).getName();
				}catch(IllegalArgumentException e){
					cmdParamName[i]=cmdParam[i];
				}
			}
			return cmdParamName;
		}else
			return this.cmdParam;
	}

	/**
	 * Unlike getHalCmd, this skips selectors and any variant that isCompatible rejects for ver.
	 * For 0x00/0x15 the ACI_HAL_TONE_START selector is never matched; the result is the name() of
	 * the first TONE_START variant accepted, or DEFAULT_CMD's name when none is.
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		
		// For each possible value of EHalCmd
		for(EHalCmd halCmd : EHalCmd.values())
			// If the Version complies AND the cgid and cid match return the enum
			if(halCmd.isCompatible(ver) && halCmd.getCGID() == cgid && halCmd.getCID() == cid)
				return halCmd.name();
		// Else return DEFAULT_CMD
		return DEFAULT_CMD.name();
	}
	
	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Variants report their shared alias: both ACI_HAL_TONE_START_BLE40 and _BLE42 give
	 * "ACI_HAL_TONE_START". Constants without an alias give name().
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
	
	/**
	 * Selectors always give false; for the rest the answer comes from the constant's own Version,
	 * which is UNKNOWN for constants built without one.
	 */
	public boolean isCompatible(Version deviceVersion) {
		return !versionSelector && version.isCompatible(deviceVersion);
	}
}
