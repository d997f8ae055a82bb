/*
 * Maps the GAP command group to opcode fields, parameter layouts and stack versions, so that
 * commands can be named and decoded. A command is either one plain entry carrying Version.UNKNOWN,
 * or a selector entry that lists versions followed by one variant per version; the variant holds
 * the CGID, CID and layouts, with the selector's name as its alias. getOpCodeName walks the
 * constants in declaration order and returns the first non-selector entry that is compatible with
 * the device version, falling back to DEFAULT_CMD. Parameter arrays are read by position, as
 * AciResp does with a command's cmdParam array, so the order of each array has to match the order
 * of the fields on the wire.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * ACI GAP commands: vendor opcodes of command group CGID 0x01 (opcode 0xFC00 | CGID &lt;&lt; 7 |
 * CID). The CIDs and parameter layouts are this tool's own numbering, except CID 0x13 (terminate)
 * and 0x1C (create connection) whose answers the peer-device classes wait for; the stand-in board
 * follows this table. Version selectors and variants follow EAciCmd. Commands answered by a
 * Command Status list only Status as return parameter.
 */
public enum EGAPCmd {

	/**
	 * Takes no command parameters: cmdParam is null, so getCmdParamName returns null for it, and
	 * the answer lists only Status.
	 */
	ACI_GAP_SET_NON_DISCOVERABLE((byte) 0x01, (byte) 0x01, null, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Selector: it names the stack versions that have a variant below. getOpCodeName never returns
	 * it, because isCompatible is false for every selector, and its getName equals the alias of
	 * both variants.
	 */
	ACI_GAP_SET_LIMITED_DISCOVERABLE(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * Opcode 0xFC00 | 0x01 << 7 | 0x02 = 0xFC82. If LOCAL_NAME and SERVICE_UUID_LIST are of
	 * variable size, AciResp sizes each one from the one-byte length field declared just before
	 * it.
	 */
	ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE40("ACI_GAP_SET_LIMITED_DISCOVERABLE", (byte) 0x01, (byte) 0x02, new String[] { EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.ADV_FILTER_POLICY.name(), EHciCmdParameters.LOCAL_NAME_LENGTH.name(), EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	/**
	 * Same opcode and the same eleven parameters as the BLE40 variant; only the version differs,
	 * so either entry decodes a packet into the same fields.
	 */
	ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE42("ACI_GAP_SET_LIMITED_DISCOVERABLE", (byte) 0x01, (byte) 0x02, new String[] { EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.ADV_FILTER_POLICY.name(), EHciCmdParameters.LOCAL_NAME_LENGTH.name(), EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_DISCOVERABLE(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * Same parameter layout as the limited-discoverable entries; only CID 0x03 (opcode 0xFC83)
	 * tells the two commands apart.
	 */
	ACI_GAP_SET_DISCOVERABLE_BLE40("ACI_GAP_SET_DISCOVERABLE", (byte) 0x01, (byte) 0x03, new String[] { EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.ADV_FILTER_POLICY.name(), EHciCmdParameters.LOCAL_NAME_LENGTH.name(), EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	ACI_GAP_SET_DISCOVERABLE_BLE42("ACI_GAP_SET_DISCOVERABLE", (byte) 0x01, (byte) 0x03, new String[] { EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.ADV_FILTER_POLICY.name(), EHciCmdParameters.LOCAL_NAME_LENGTH.name(), EHciCmdParameters.LOCAL_NAME.name(), EHciCmdParameters.SERVICE_UUID_LENGTH.name(), EHciCmdParameters.SERVICE_UUID_LIST.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MIN.name(), EHciCmdParameters.SLAVE_CONN_INTERVAL_MAX.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_DIRECT_CONNECTABLE((byte) 0x01, (byte) 0x04, new String[] { EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.DIRECTED_ADVERTISING_TYPE.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_SET_IO_CAPABILITY((byte) 0x01, (byte) 0x05, new String[] { EHciCmdParameters.IO_CAPABILITY.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Selector for two variants whose layouts really differ, so the variant chosen for the device
	 * version decides how the parameter bytes are labelled.
	 */
	ACI_GAP_SET_AUTHENTICATION_REQUIREMENT(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * BLE40 layout: MITM_MODE comes first and BONDING_MODE last, with OOB_ENABLE and OOB_DATA in
	 * place of the secure-connection fields of the BLE42 variant.
	 */
	ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE40("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT", (byte) 0x01, (byte) 0x06, new String[] { EHciCmdParameters.MITM_MODE.name(), EHciCmdParameters.OOB_ENABLE.name(), EHciCmdParameters.OOB_DATA.name(), EHciCmdParameters.MIN_ENCRYPTION_KEY_SIZE.name(), EHciCmdParameters.MAX_ENCRYPTION_KEY_SIZE.name(), EHciCmdParameters.USE_FIXED_PIN.name(), EHciCmdParameters.FIXED_PIN.name(), EHciCmdParameters.BONDING_MODE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	/**
	 * BLE42 reorders and replaces fields (BONDING_MODE first, then SC_SUPPORT,
	 * KEYPRESS_NOTIFICATION_SUPPORT and IDENTITY_ADDRESS_TYPE), so decoding with the other
	 * variant's array puts the bytes under the wrong names.
	 */
	ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE42("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT", (byte) 0x01, (byte) 0x06, new String[] { EHciCmdParameters.BONDING_MODE.name(), EHciCmdParameters.MITM_MODE.name(), EHciCmdParameters.SC_SUPPORT.name(), EHciCmdParameters.KEYPRESS_NOTIFICATION_SUPPORT.name(), EHciCmdParameters.MIN_ENCRYPTION_KEY_SIZE.name(), EHciCmdParameters.MAX_ENCRYPTION_KEY_SIZE.name(), EHciCmdParameters.USE_FIXED_PIN.name(), EHciCmdParameters.FIXED_PIN.name(), EHciCmdParameters.IDENTITY_ADDRESS_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_AUTHORIZATION_REQUIREMENT((byte) 0x01, (byte) 0x07, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.AUTHORIZATION_ENABLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_PASS_KEY_RESP((byte) 0x01, (byte) 0x08, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.PASS_KEY.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_AUTHORIZATION_RESP((byte) 0x01, (byte) 0x09, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.AUTHORIZE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_INIT(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * Opcode 0xFC00 | 0x80 | 0x0A = 0xFC8A. Both variants return the same four values: Status and
	 * three handles.
	 */
	ACI_GAP_INIT_BLE40("ACI_GAP_INIT", (byte) 0x01, (byte) 0x0A, new String[] { EHciCmdParameters.ROLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.DEV_NAME_CHAR_HANDLE.name(), EHciCmdParameters.APPEARANCE_CHAR_HANDLE.name() }, Version.BLE_STACK_V1),
	/**
	 * Adds PRIVACY_ENABLED and DEVICE_NAME_CHAR_LEN after ROLE; a BLE40 decode of such a packet
	 * names only the first byte.
	 */
	ACI_GAP_INIT_BLE42("ACI_GAP_INIT", (byte) 0x01, (byte) 0x0A, new String[] { EHciCmdParameters.ROLE.name(), EHciCmdParameters.PRIVACY_ENABLED.name(), EHciCmdParameters.DEVICE_NAME_CHAR_LEN.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.DEV_NAME_CHAR_HANDLE.name(), EHciCmdParameters.APPEARANCE_CHAR_HANDLE.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_NON_CONNECTABLE((byte) 0x01, (byte) 0x0B, new String[] { EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_SET_UNDIRECTED_CONNECTABLE((byte) 0x01, (byte) 0x0C, new String[] { EHciCmdParameters.ADV_FILTER_POLICY.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_SLAVE_SECURITY_REQ(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	ACI_GAP_SLAVE_SECURITY_REQ_BLE40("ACI_GAP_SLAVE_SECURITY_REQ", (byte) 0x01, (byte) 0x0D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.BONDING_MODE.name(), EHciCmdParameters.MITM_MODE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	/**
	 * The BLE42 command keeps only the connection handle; the bonding and MITM modes of the BLE40
	 * variant are dropped.
	 */
	ACI_GAP_SLAVE_SECURITY_REQ_BLE42("ACI_GAP_SLAVE_SECURITY_REQ", (byte) 0x01, (byte) 0x0D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_UPDATE_ADV_DATA((byte) 0x01, (byte) 0x0E, new String[] { EHciCmdParameters.ADV_DATA_LEN.name(), EHciCmdParameters.ADV_DATA.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_DELETE_AD_TYPE((byte) 0x01, (byte) 0x0F, new String[] { EHciCmdParameters.AD_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_GET_SECURITY_LEVEL(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * BLE40 takes no parameter, while BLE42 names a connection handle; both return Status,
	 * SECURITY_MODE and SECURITY_LEVEL.
	 */
	ACI_GAP_GET_SECURITY_LEVEL_BLE40("ACI_GAP_GET_SECURITY_LEVEL", (byte) 0x01, (byte) 0x10, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SECURITY_MODE.name(), EHciCmdParameters.SECURITY_LEVEL.name() }, Version.BLE_STACK_V1),
	ACI_GAP_GET_SECURITY_LEVEL_BLE42("ACI_GAP_GET_SECURITY_LEVEL", (byte) 0x01, (byte) 0x10, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SECURITY_MODE.name(), EHciCmdParameters.SECURITY_LEVEL.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_EVENT_MASK((byte) 0x01, (byte) 0x11, new String[] { EHciCmdParameters.GAP_EVT_MASK.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * No command parameters; only Status comes back.
	 */
	ACI_GAP_CONFIGURE_WHITELIST((byte) 0x01, (byte) 0x12, null, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Sent as is by the peer-device classes, so it is one plain entry: the BLE40 and BLE42 variants
	 * that EAciCmd lists share its opcode and parameters.
	 */
	ACI_GAP_TERMINATE((byte) 0x01, (byte) 0x13, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.REASON.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_CONNECTION_UPDATE((byte) 0x01, (byte) 0x14, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_SEND_PAIRING_REQ((byte) 0x01, (byte) 0x15, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.FORCE_REBOND.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_RESOLVE_PRIVATE_ADDR((byte) 0x01, (byte) 0x16, new String[] { EHciCmdParameters.DEVICE_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ACTUAL_ADDRESS.name() }),
	/**
	 * No command parameters; the answer carries NUM_OF_ADDRESSES followed by the BONDED_DEVICES
	 * list.
	 */
	ACI_GAP_GET_BONDED_DEVICES((byte) 0x01, (byte) 0x17, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.NUM_OF_ADDRESSES.name(), EHciCmdParameters.BONDED_DEVICES.name() }),
	ACI_GAP_SET_BROADCAST_MODE((byte) 0x01, (byte) 0x18, new String[] { EHciCmdParameters.ADV_INTERVAL_MIN.name(), EHciCmdParameters.ADV_INTERVAL_MAX.name(), EHciCmdParameters.ADVERTISING_EVENT_TYPE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.ADV_DATA_LENGTH.name(), EHciCmdParameters.ADV_DATA.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.WHITELIST_ENTRIES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_OBSERVATION_PROC((byte) 0x01, (byte) 0x19, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_IS_DEVICE_BONDED((byte) 0x01, (byte) 0x1A, new String[] { EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_CLEAR_SECURITY_DB((byte) 0x01, (byte) 0x1B, null, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_ALLOW_REBOND((byte) 0x01, (byte) 0x1D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_LIMITED_DISCOVERY_PROC((byte) 0x01, (byte) 0x1E, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_GENERAL_DISCOVERY_PROC((byte) 0x01, (byte) 0x1F, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_NAME_DISCOVERY_PROC((byte) 0x01, (byte) 0x20, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_AUTO_CONNECTION_ESTABLISH_PROC((byte) 0x01, (byte) 0x21, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.WHITELIST_ENTRIES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * Five parameters, with OWN_ADDRESS_TYPE directly followed by FILTER_DUPLICATES.
	 */
	ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE40("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC", (byte) 0x01, (byte) 0x22, new String[] { EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	/**
	 * Inserts SCANNING_FILTER_POLICY between OWN_ADDRESS_TYPE and FILTER_DUPLICATES, so
	 * FILTER_DUPLICATES moves one field later than in BLE40.
	 */
	ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE42("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC", (byte) 0x01, (byte) 0x22, new String[] { EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.SCANNING_FILTER_POLICY.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_START_SELECTIVE_CONNECTION_ESTABLISH_PROC((byte) 0x01, (byte) 0x23, new String[] { EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.SCANNING_FILTER_POLICY.name(), EHciCmdParameters.FILTER_DUPLICATES.name(), EHciCmdParameters.NUM_WHITELIST_ENTRIES.name(), EHciCmdParameters.WHITELIST_ENTRIES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * CID 0x1C (opcode 0xFC9C) is declared out of CID order; declaration order only matters among
	 * entries that share an opcode, so its place does not change lookups. Its parameter list is
	 * the same as that of START_NAME_DISCOVERY_PROC.
	 */
	ACI_GAP_CREATE_CONNECTION((byte) 0x01, (byte) 0x1C, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GAP_TERMINATE_GAP_PROC((byte) 0x01, (byte) 0x24, new String[] { EHciCmdParameters.PROCEDURE_CODE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Selector with a single version: for a device version that the BLE42 variant is not
	 * compatible with, getOpCodeName finds no entry for CID 0x25 and returns DEFAULT_CMD.
	 */
	ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO(new Version[] { Version.BLE_STACK_V2_V3 }),
	ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO_BLE42("ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO", (byte) 0x01, (byte) 0x25, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CONFIRM_YES_NO.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_PASSKEY_INPUT(new Version[] { Version.BLE_STACK_V2_V3 }),
	ACI_GAP_PASSKEY_INPUT_BLE42("ACI_GAP_PASSKEY_INPUT", (byte) 0x01, (byte) 0x26, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.INPUT_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_GET_OOB_DATA(new Version[] { Version.BLE_STACK_V2_V3 }),
	/**
	 * OOB_DATA_TYPE is the only command parameter and comes back in the answer again, ahead of
	 * OOB_DATA_LEN and OOB_DATA_VALUE.
	 */
	ACI_GAP_GET_OOB_DATA_BLE42("ACI_GAP_GET_OOB_DATA", (byte) 0x01, (byte) 0x27, new String[] { EHciCmdParameters.OOB_DATA_TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.DEVICE_ADDRESS.name(), EHciCmdParameters.OOB_DATA_TYPE.name(), EHciCmdParameters.OOB_DATA_LEN.name(), EHciCmdParameters.OOB_DATA_VALUE.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_SET_OOB_DATA(new Version[] { Version.BLE_STACK_V2_V3 }),
	ACI_GAP_SET_OOB_DATA_BLE42("ACI_GAP_SET_OOB_DATA", (byte) 0x01, (byte) 0x28, new String[] { EHciCmdParameters.DEVICE_TYPE.name(), EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.DEVICE_ADDRESS.name(), EHciCmdParameters.OOB_DATA_TYPE.name(), EHciCmdParameters.OOB_DATA_LEN.name(), EHciCmdParameters.OOB_DATA_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),
	ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST_BLE42("ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST", (byte) 0x01, (byte) 0x29, new String[] { EHciCmdParameters.NUM_OF_RESOLVING_LIST_ENTRIES.name(), EHciCmdParameters.WHITELIST_IDENTITY_ENTRIES.name(), EHciCmdParameters.CLEAR_RESOLVING_LIST.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	/**
	 * Selector listing only BLE_STACK_V3; the variant below carries that version.
	 */
	ACI_GAP_REMOVE_BONDED_DEVICE(new Version[] { Version.BLE_STACK_V3 }),
	/**
	 * getName of this variant gives ACI_GAP_REMOVE_BONDED_DEVICE, the selector's name, while
	 * getOpCodeName returns the constant's own name with its suffix.
	 */
	ACI_GAP_REMOVE_BONDED_DEVICE_REV_8("ACI_GAP_REMOVE_BONDED_DEVICE", (byte) 0x01, (byte) 0x2A, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V3),

	// Default
	DEFAULT_CMD((byte) 0x00, (byte) 0x00, (byte) 0x00, null /* cmdParam */,
			null /* eventParam */, new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name()));

	/**
	 * cgid and cid are the group and command bits of the opcode. Both stay 0 for selectors and are
	 * 0 for DEFAULT_CMD, but selectors never match a lookup.
	 */
	private byte cgid;
	private byte cid;
	/**
	 * Null for plain entries, so getName falls back to name(); the shared command name for
	 * variants; the constant's own name for selectors.
	 */
	private String alias;
	/**
	 * HCI_COMMAND_PACKET for plain entries and variants, null for selectors; DEFAULT_CMD gets
	 * whatever getPacketIndicator maps 0x00 to.
	 */
	private EHCIPacketIndicator packetType;
	/**
	 * These arrays hold EHciCmdParameters constant names, or null when the command or its event
	 * has no parameters.
	 */
	private String[] cmdParam;
	/**
	 * Filled anew by each getCmdParamName call and returned directly, so every caller of one
	 * constant shares the same array, and each call overwrites it.
	 */
	private String[] cmdParamName;
	private String[] eventParam;
	/**
	 * Null for every entry except DEFAULT_CMD: the other constructors pass null to the base
	 * constructor, and the selector constructor never sets it.
	 */
	private String description;
	/**
	 * True only for entries built from a Version array; isCompatible and getOpCodeName rely on it
	 * to skip them.
	 */
	private boolean versionSelector = false;
	private Version[] versions=null;
	/**
	 * Version.UNKNOWN for plain entries and DEFAULT_CMD, the given version for variants, null for
	 * selectors.
	 */
	private Version version;

	/**
	 * Base constructor that every non-selector entry reaches. It sets version to UNKNOWN, and the
	 * alias constructor overwrites that for variants.
	 */
	EGAPCmd(byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, String description) {
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = description;
		this.version = Version.UNKNOWN;
	}

	/**
	 * Plain entries: command packet indicator, no description, alias null and version left at
	 * UNKNOWN.
	 */
	EGAPCmd(byte CGID, byte CID, String[] cmdParam, String[] eventParam) {
		this(EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), CGID, CID, cmdParam, eventParam, null);
	}

	/**
	 * Variants: the command packet indicator is filled in here, so the table entries give only the
	 * alias, opcode fields, layouts and version.
	 */
	EGAPCmd(String alias, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this(alias, EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), CGID, CID, cmdParam, eventParam, version);
	}

	/**
	 * Calls the base constructor first and only then stores alias and version, because Java
	 * requires a this(...) call to be the first statement.
	 */
	EGAPCmd(String alias, byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this(packetType, CGID, CID, cmdParam, eventParam, null);
		this.alias = alias;
		this.version = version;
	}

	/**
	 * For selectors, version and packetType stay null and CGID and CID stay 0. isCompatible checks
	 * versionSelector first, so the null version is never dereferenced there.
	 */
	EGAPCmd(Version[] versions) {
		// A selector's alias is its own constant name, which here equals the alias of each of its
		// variants, so getName gives the same text for all of them.
		this.alias = name();
		this.versionSelector = true;
		// Lists the versions that the variants below cover; within this enum only getVersions
		// reads it.
		this.versions = versions;
	}

	// Getters
	public byte getCGID(){
		return this.cgid;
	}
	public byte getCID(){
		return this.cid;
	}
	public String[] getCmdParam(){
		return this.cmdParam;
	}

	public String[] getEventParam(){
		return this.eventParam;
	}

	/**
	 * @return the display names of the command parameters, null when the command takes none
	 */
	public String[] getCmdParamName(){
		// Maps each stored constant name through EHciCmdParameters.valueOf, which throws
		// IllegalArgumentException for a name that is not a constant. The arrays here are built
		// from name(), so each name resolves.
		if(this.cmdParam!=null){
			cmdParamName=new String[cmdParam.length];
			for(int i=0;i<cmdParam.length;i++)
				cmdParamName[i]=EHciCmdParameters.valueOf(cmdParam[i]).getName();
			return cmdParamName;
		}else
			return this.cmdParam;
	}

	/**
	 * Version-aware lookup: selectors are skipped, and among entries sharing an opcode the first
	 * one compatible with ver wins. It returns name(), DEFAULT_CMD when nothing matches.
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		// Example: cgid 0x01, cid 0x0A passes over the ACI_GAP_INIT selector and returns
		// ACI_GAP_INIT_BLE40 if it is compatible with ver, else ACI_GAP_INIT_BLE42 if that one is.
		// The result is the constant name, suffix included, not getName's alias.
		for(EGAPCmd cmd : EGAPCmd.values())
			if(cmd.isCompatible(ver) && cmd.getCGID() == cgid && cmd.getCID() == cid)
				return cmd.name();
		// Also the result for any CGID other than 0x01, because every entry other than the
		// selectors and DEFAULT_CMD carries CGID 0x01.
		return DEFAULT_CMD.name();
	}

	/**
	 * Null for selectors, so a caller gets a packet type only from a plain entry, a variant or
	 * DEFAULT_CMD.
	 */
	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Variants report the shared command name (e.g. ACI_GAP_INIT for both INIT variants), so this
	 * name does not tell them apart; getVersion does.
	 */
	public String getName() {
		if(alias==null)
			return name();
		else
			return alias;
	}

	/**
	 * Null for selectors; compare through isCompatible, which checks for a selector before it
	 * touches this value.
	 */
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
		// Selectors always answer false. For plain entries, the answer is whatever
		// Version.isCompatible gives for Version.UNKNOWN against the device version.
		return !versionSelector && version.isCompatible(deviceVersion);
	}
}
