/*
 * Maps each ACI GATT and ATT vendor command to its command group and command IDs, its packet
 * indicator, and the EHciCmdParameters names of its command and return parameters. A parser can
 * use it to turn a (CGID, CID) pair and a device stack version into a constant name, then read
 * that constant's parameter layouts. Entries are of three kinds: plain commands that keep
 * Version.UNKNOWN; version variants tagged with one Version and an alias shared with their family;
 * and selectors that only list Versions and carry no opcode. getOpCodeName walks values() in
 * declaration order through isCompatible, which always rejects selectors, so declaration order
 * decides which variant wins when two share an opcode. getName gives the shared alias for display,
 * while name() tells variants apart.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * ACI GATT and ATT commands: vendor opcodes of command group CGID 0x02 (opcode 0xFC00 | CGID
 * &lt;&lt; 7 | CID), plus the VS_HCI_C1 register and device information commands, whose answers
 * decode in this group (CID 0x60 to 0x62; packet indicator 0x20 on the V3 stacks). The CIDs and
 * parameter layouts are this tool's own numbering; the stand-in board follows this table. Version
 * selectors and variants follow EAciCmd. Commands answered by a Command Status list only Status as
 * return parameter.
 */
public enum EGATTCmd {

	/**
	 * Takes no command parameters, so cmdParam is null and getCmdParamName returns null. The
	 * answer carries only Status.
	 */
	ACI_GATT_INIT((byte) 0x02, (byte) 0x01, null, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Worked opcode: CGID 0x02 and CID 0x02 give 0xFC00 | 0x02 << 7 | 0x02 = 0xFC00 | 0x0100 |
	 * 0x02 = 0xFD02. The return list carries the new service handle after Status, so this answer
	 * is decoded with two fields, not one.
	 */
	ACI_GATT_ADD_SERVICE((byte) 0x02, (byte) 0x02, new String[] { EHciCmdParameters.SERVICE_UUID_TYPE.name(), EHciCmdParameters.SERVICE_UUID.name(), EHciCmdParameters.SERVICE_TYPE.name(), EHciCmdParameters.MAX_ATTRIBUTE_RECORDS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SERVICE_HANDLE.name() }),
	ACI_GATT_INCLUDE_SERVICE((byte) 0x02, (byte) 0x03, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.INCLUDE_START_HANDLE.name(), EHciCmdParameters.INCLUDE_END_HANDLE.name(), EHciCmdParameters.INCLUDE_UUID_TYPE.name(), EHciCmdParameters.INCLUDE_UUID.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.INCLUDE_HANDLE.name() }),
	/**
	 * The nine command parameters are listed in the order they are sent. The reply adds the new
	 * characteristic handle after Status.
	 */
	ACI_GATT_ADD_CHAR((byte) 0x02, (byte) 0x04, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_UUID_TYPE.name(), EHciCmdParameters.CHAR_UUID.name(), EHciCmdParameters.CHAR_VALUE_LENGTH.name(), EHciCmdParameters.CHAR_PROPERTIES.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name(), EHciCmdParameters.GATT_EVT_MASK.name(), EHciCmdParameters.ENC_KEY_SIZE.name(), EHciCmdParameters.IS_VARIABLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CHAR_HANDLE.name() }),
	ACI_GATT_ADD_CHAR_DESC((byte) 0x02, (byte) 0x05, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(), EHciCmdParameters.CHAR_DESC_UUID_TYPE.name(), EHciCmdParameters.CHAR_DESC_UUID.name(), EHciCmdParameters.CHAR_DESC_VALUE_MAX_LEN.name(), EHciCmdParameters.CHAR_DESC_VALUE_LENGTH.name(), EHciCmdParameters.CHAR_DESC_VALUE.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name(), EHciCmdParameters.ACCESS_PERMISSIONS.name(), EHciCmdParameters.GATT_EVT_MASK.name(), EHciCmdParameters.ENC_KEY_SIZE.name(), EHciCmdParameters.IS_VARIABLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CHAR_DESC_HANDLE.name() }),
	/**
	 * The length field is CHAR_VALUE_LENGTH01, not the CHAR_VALUE_LENGTH used by
	 * ACI_GATT_ADD_CHAR, so the two commands resolve their length through different
	 * EHciCmdParameters constants.
	 */
	ACI_GATT_UPDATE_CHAR_VALUE((byte) 0x02, (byte) 0x06, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET.name(), EHciCmdParameters.CHAR_VALUE_LENGTH01.name(), EHciCmdParameters.CHAR_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DEL_CHAR((byte) 0x02, (byte) 0x07, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DEL_SERVICE((byte) 0x02, (byte) 0x08, new String[] { EHciCmdParameters.SERVICE_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DEL_INCLUDE_SERVICE((byte) 0x02, (byte) 0x09, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.INCLUDE_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_SET_EVENT_MASK((byte) 0x02, (byte) 0x0A, new String[] { EHciCmdParameters.GATT_EVENT_MASK.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_EXCHANGE_CONFIG((byte) 0x02, (byte) 0x0B, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_ATT_FIND_INFO_REQ((byte) 0x02, (byte) 0x0C, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * ATT requests name their value-length field ATTR_VAL_LEN_ATT, while the GATT write commands
	 * below use ATTR_VAL_LEN_GATT, so each points at its own EHciCmdParameters constant.
	 */
	ACI_ATT_FIND_BY_TYPE_VALUE_REQ((byte) 0x02, (byte) 0x0D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name(), EHciCmdParameters.UUID.name(), EHciCmdParameters.ATTR_VAL_LEN_ATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_ATT_READ_BY_TYPE_REQ((byte) 0x02, (byte) 0x0E, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(), EHciCmdParameters.UUID_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_ATT_READ_BY_GROUP_TYPE_REQ((byte) 0x02, (byte) 0x0F, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(), EHciCmdParameters.UUID_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_ATT_PREPARE_WRITE_REQ((byte) 0x02, (byte) 0x10, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.ATT_VAL_LEN.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_ATT_EXECUTE_WRITE_REQ((byte) 0x02, (byte) 0x11, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.EXECUTE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DISC_ALL_PRIMARY_SERVICES((byte) 0x02, (byte) 0x12, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DISC_PRIMARY_SERVICE_BY_UUID((byte) 0x02, (byte) 0x13, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(), EHciCmdParameters.UUID_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_FIND_INCLUDED_SERVICES((byte) 0x02, (byte) 0x14, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DISC_ALL_CHAR_OF_SERVICE((byte) 0x02, (byte) 0x15, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DISC_CHAR_BY_UUID((byte) 0x02, (byte) 0x16, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(), EHciCmdParameters.UUID_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_DISC_ALL_CHAR_DESC((byte) 0x02, (byte) 0x17, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(), EHciCmdParameters.END_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_READ_CHAR_VALUE((byte) 0x02, (byte) 0x18, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_READ_USING_CHAR_UUID((byte) 0x02, (byte) 0x19, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.START_HANDLE.name(), EHciCmdParameters.END_HANDLE.name(), EHciCmdParameters.UUID_TYPE.name(), EHciCmdParameters.UUID_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_READ_LONG_CHAR_VALUE((byte) 0x02, (byte) 0x1A, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * The handle count NUM_HANDLES is listed before the handle set SET_OF_HANDLES.
	 */
	ACI_GATT_READ_MULTIPLE_CHAR_VALUE((byte) 0x02, (byte) 0x1B, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.NUM_HANDLES.name(), EHciCmdParameters.SET_OF_HANDLES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_CHAR_VALUE((byte) 0x02, (byte) 0x1C, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_LONG_CHAR_VALUE((byte) 0x02, (byte) 0x1D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_CHAR_RELIABLE((byte) 0x02, (byte) 0x1E, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_LONG_CHAR_DESC((byte) 0x02, (byte) 0x1F, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_READ_LONG_CHAR_DESC((byte) 0x02, (byte) 0x20, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_CHAR_DESC((byte) 0x02, (byte) 0x21, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_READ_CHAR_DESC((byte) 0x02, (byte) 0x22, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_WITHOUT_RESP((byte) 0x02, (byte) 0x23, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_SIGNED_WRITE_WITHOUT_RESP((byte) 0x02, (byte) 0x24, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.ATTR_VAL_LEN_GATT.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_CONFIRM_INDICATION((byte) 0x02, (byte) 0x25, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_WRITE_RESP((byte) 0x02, (byte) 0x26, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.WRITE_STATUS.name(), EHciCmdParameters.ERROR_CODE.name(), EHciCmdParameters.VAL_LEN.name(), EHciCmdParameters.ATTRIBUTE_VAL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_ALLOW_READ((byte) 0x02, (byte) 0x27, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_SET_SECURITY_PERMISSION((byte) 0x02, (byte) 0x28, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.SECURITY_PERMISSIONS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	ACI_GATT_SET_DESC_VALUE((byte) 0x02, (byte) 0x29, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(), EHciCmdParameters.CHAR_DESC_HANDLE.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.DESC_VAL_LEN.name(), EHciCmdParameters.CHAR_DESC_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Besides Status, the return list carries a value length followed by the value.
	 */
	ACI_GATT_READ_HANDLE_VALUE((byte) 0x02, (byte) 0x2A, new String[] { EHciCmdParameters.ATTR_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE_LENGTH.name(), EHciCmdParameters.VALUE.name() }),
	/**
	 * A variant with no selector. Its alias equals its own name, and it is the only entry with CID
	 * 0x2B. Tagged BLE_STACK_V1, it is found by getOpCodeName only for device versions that
	 * BLE_STACK_V1 is compatible with. Its return fields are named LENGTH and VALUE, where 0x2A
	 * uses VALUE_LENGTH.
	 */
	ACI_GATT_READ_HANDLE_VALUE_OFFSET("ACI_GATT_READ_HANDLE_VALUE_OFFSET", (byte) 0x02, (byte) 0x2B, new String[] { EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.OFFSET.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LENGTH.name(), EHciCmdParameters.VALUE.name() }, Version.BLE_STACK_V1),
	ACI_GATT_UPDATE_CHAR_VALUE_EXT((byte) 0x02, (byte) 0x2C, new String[] { EHciCmdParameters.CONN_HANDLE_TO_NOTIFY.name(), EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.CHAR_HANDLE.name(), EHciCmdParameters.UPDATE_TYPE.name(), EHciCmdParameters.CHAR_LENGTH.name(), EHciCmdParameters.VAL_OFFSET02.name(), EHciCmdParameters.VAL_UPDATE_LENGTH.name(), EHciCmdParameters.CHAR_VALUE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Selector for ACI_GATT_DENY_READ: it holds no opcode and only lists the versions its variant
	 * targets. Its alias is its own name, the same string the next entry passes as alias, so both
	 * display as ACI_GATT_DENY_READ.
	 */
	ACI_GATT_DENY_READ(new Version[] { Version.BLE_STACK_V2_V3 }),
	/**
	 * This variant carries CID 0x2D. getOpCodeName returns this name, never the selector's, when
	 * the device version is compatible with BLE_STACK_V2_V3.
	 */
	ACI_GATT_DENY_READ_BLE42("ACI_GATT_DENY_READ", (byte) 0x02, (byte) 0x2D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ERROR_CODE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	ACI_GATT_SET_ACCESS_PERMISSION(new Version[] { Version.BLE_STACK_V3 }),
	/**
	 * The variant holding CID 0x2E for BLE_STACK_V3. Its alias matches the selector above, so
	 * getName shows ACI_GATT_SET_ACCESS_PERMISSION for both.
	 */
	ACI_GATT_SET_ACCESS_PERMISSION_REV_8("ACI_GATT_SET_ACCESS_PERMISSION", (byte) 0x02, (byte) 0x2E, new String[] { EHciCmdParameters.SERVICE_HANDLE.name(), EHciCmdParameters.ATTR_HANDLE.name(), EHciCmdParameters.ACCESS_PERMISSIONS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V3),
	/**
	 * Selector listing two Versions, with one variant below for each. Both variants use CGID 0x02
	 * and CID 0x60 with identical parameter lists and differ only in packet indicator and version.
	 */
	VS_HCI_C1_WRITE_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),
	VS_HCI_C1_WRITE_REGISTER_V1("VS_HCI_C1_WRITE_REGISTER", (byte) 0x02, (byte) 0x60, new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(), EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1_V2),
	/**
	 * The extra 0x20 byte goes through the seven-argument constructor and resolves to
	 * LOCAL_COMMAND_PACKET, while the V1 variant above gets HCI_COMMAND_PACKET (0x01). Since both
	 * share CGID 0x02 and CID 0x60, getOpCodeName separates them only by version compatibility,
	 * and it tests the BLE_STACK_V1_V2 entry first.
	 */
	VS_HCI_C1_WRITE_REGISTER_V3("VS_HCI_C1_WRITE_REGISTER", (byte) 0x20, (byte) 0x02, (byte) 0x60, new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.MASK.name(), EHciCmdParameters.ADDRESS.name(), EHciCmdParameters.VALUE04.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V3),
	VS_HCI_C1_READ_REGISTER(new Version[] { Version.BLE_STACK_V1_V2, Version.BLE_STACK_V3 }),
	/**
	 * The read answer returns VALUE04 after Status, the same field the write command sends.
	 */
	VS_HCI_C1_READ_REGISTER_V1("VS_HCI_C1_READ_REGISTER", (byte) 0x02, (byte) 0x61, new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE04.name() }, Version.BLE_STACK_V1_V2),
	VS_HCI_C1_READ_REGISTER_V3("VS_HCI_C1_READ_REGISTER", (byte) 0x20, (byte) 0x02, (byte) 0x61, new String[] { EHciCmdParameters.BUS_SIZE_ACCESS.name(), EHciCmdParameters.ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.VALUE04.name() }, Version.BLE_STACK_V3),
	/**
	 * Not a selector, though its name is the shared alias: it is itself the V3 variant, built with
	 * indicator 0x20. It and the next entry share CGID 0x02 and CID 0x62 and list the same
	 * eighteen return fields, except the fourteenth: CM0_AND_WIRELESS_FW_VERSION here,
	 * CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2 in the V2 layout.
	 */
	VS_HCI_C1_DEVICE_INFORMATION("VS_HCI_C1_DEVICE_INFORMATION", (byte) 0x20, (byte) 0x02, (byte) 0x62, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.DEVICE_REVISION_ID.name(), EHciCmdParameters.DEVICE_CODE_ID.name(), EHciCmdParameters.DEVICE_PACKAGE.name(), EHciCmdParameters.DEVICE_TYPE_ID.name(), EHciCmdParameters.COMPANY_ID.name(), EHciCmdParameters.UID64.name(), EHciCmdParameters.UID96_0.name(), EHciCmdParameters.UID96_1.name(), EHciCmdParameters.UID96_2.name(), EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_VERSION.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.name(), EHciCmdParameters.CM4_FW_INFORMATION.name() }, Version.BLE_STACK_V3),
	/**
	 * Its opcode equals EHciCmd.VS_HCI_C1_DEVICE_INFORMATION's 0xFD62, since 0xFC00 | 0x02 << 7 |
	 * 0x62 = 0xFD62. It is sent as an HCI command packet (0x01) and is matched only for versions
	 * compatible with BLE_STACK_V2.
	 */
	VS_HCI_C1_DEVICE_INFORMATION_V2("VS_HCI_C1_DEVICE_INFORMATION", (byte) 0x02, (byte) 0x62, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.DEVICE_REVISION_ID.name(), EHciCmdParameters.DEVICE_CODE_ID.name(), EHciCmdParameters.DEVICE_PACKAGE.name(), EHciCmdParameters.DEVICE_TYPE_ID.name(), EHciCmdParameters.COMPANY_ID.name(), EHciCmdParameters.UID64.name(), EHciCmdParameters.UID96_0.name(), EHciCmdParameters.UID96_1.name(), EHciCmdParameters.UID96_2.name(), EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.name(), EHciCmdParameters.CM4_FW_INFORMATION.name() }, Version.BLE_STACK_V2),

	// Default
	DEFAULT_CMD((byte) 0x00, (byte) 0x00, (byte) 0x00, null /* cmdParam */,
			null /* eventParam */, new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name()));

	/**
	 * Selectors keep the default 0 here and in cid, so their pair can only collide with
	 * DEFAULT_CMD's (0, 0).
	 */
	private byte cgid;
	private byte cid;
	/**
	 * Display name shared by a selector and its variants. It is null for plain commands and
	 * DEFAULT_CMD, so getName falls back to name() for them.
	 */
	private String alias;
	/**
	 * HCI_COMMAND_PACKET for most entries, LOCAL_COMMAND_PACKET for those built with 0x20,
	 * UNKNOWN_PACKET for DEFAULT_CMD (byte 0x00), and null for selectors.
	 */
	private EHCIPacketIndicator packetType;
	/**
	 * These arrays hold EHciCmdParameters constant names, or null when the command or its event
	 * has no parameters.
	 */
	private String[] cmdParam;
	/**
	 * Rebuilt by getCmdParamName on every call, and null until the first call.
	 */
	private String[] cmdParamName;
	private String[] eventParam;
	/**
	 * Null for every entry except DEFAULT_CMD, whose description is the PARAM_CODE_UNKNOW constant
	 * name.
	 */
	private String description;
	/**
	 * True only for entries built from a Version array. It makes isCompatible return false, so
	 * getOpCodeName never returns a selector.
	 */
	private boolean versionSelector = false;
	/**
	 * The Versions a selector covers; null for every other entry.
	 */
	private Version[] versions=null;
	/**
	 * Version.UNKNOWN for plain entries and DEFAULT_CMD, the given tag for variants, and null for
	 * selectors.
	 */
	private Version version;

	/**
	 * Base constructor, reached by every other constructor except the selector one. The raw byte
	 * goes through EHCIPacketIndicator.getPacketIndicator, so an unlisted byte such as
	 * DEFAULT_CMD's 0x00 becomes UNKNOWN_PACKET. version starts as Version.UNKNOWN and only the
	 * alias constructors overwrite it.
	 */
	EGATTCmd(byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, String description) {
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		this.cgid = CGID;
		this.cid = CID;
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = description;
		this.version = Version.UNKNOWN;
	}

	/**
	 * Plain command: HCI command packet indicator, no alias, no description, version left at
	 * UNKNOWN.
	 */
	EGATTCmd(byte CGID, byte CID, String[] cmdParam, String[] eventParam) {
		this(EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), CGID, CID, cmdParam, eventParam, null);
	}

	/**
	 * Variant sent as an HCI command packet; it passes indicator 0x01 to the next constructor.
	 */
	EGATTCmd(String alias, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		this(alias, EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), CGID, CID, cmdParam, eventParam, version);
	}

	EGATTCmd(String alias, byte packetType, byte CGID, byte CID, String[] cmdParam, String[] eventParam, Version version) {
		// The base constructor runs first and sets version to UNKNOWN, so the alias and version
		// must be assigned afterwards or the variant's tag would be lost.
		this(packetType, CGID, CID, cmdParam, eventParam, null);
		this.alias = alias;
		this.version = version;
	}

	/**
	 * For selectors, version and packetType stay null and CGID and CID stay 0. isCompatible checks
	 * versionSelector first, so the null version is never dereferenced there.
	 */
	EGATTCmd(Version[] versions) {
		// The selector's alias is its own constant name, the string its variants pass as their
		// alias, so getName gives one label for the whole family.
		this.alias = name();
		this.versionSelector = true;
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
		// Returns the stored array, not a copy. Callers must not modify it, since every user of
		// the constant shares it.
		return this.cmdParam;
	}

	public String[] getEventParam(){
		return this.eventParam;
	}

	/**
	 * @return the display names of the command parameters, null when the command takes none
	 */
	public String[] getCmdParamName(){
		// The null check comes first: for commands without parameters, such as ACI_GATT_INIT, the
		// null array is returned as is.
		if(this.cmdParam!=null){
			cmdParamName=new String[cmdParam.length];
			for(int i=0;i<cmdParam.length;i++)
				cmdParamName[i]=EHciCmdParameters.valueOf(cmdParam[i]).getName();
			// Returns the fresh array just stored in cmdParamName; the next call replaces the
			// field with a new one.
			return cmdParamName;
		}else
			return this.cmdParam;
	}

	/**
	 * Version-aware lookup: selectors are skipped, and among entries sharing an opcode the first
	 * one compatible with ver wins. It returns name(), DEFAULT_CMD when nothing matches.
	 */
	public static String getOpCodeName(byte cgid, byte cid, Version ver){
		// Declaration order matters. For cgid 0x02 and cid 0x60, the selector
		// VS_HCI_C1_WRITE_REGISTER is skipped. The _V1 entry wins if BLE_STACK_V1_V2 is compatible
		// with ver; otherwise _V3 wins if BLE_STACK_V3 is. The returned name() is the variant's
		// own name, so valueOf on it recovers the exact entry.
		for(EGATTCmd cmd : EGATTCmd.values())
			if(cmd.isCompatible(ver) && cmd.getCGID() == cgid && cmd.getCID() == cid)
				return cmd.name();
		// Reached when no non-selector entry with this pair has a compatible version; the caller
		// then gets the string DEFAULT_CMD.
		return DEFAULT_CMD.name();
	}

	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		// Variants and selectors return the shared alias: both VS_HCI_C1_READ_REGISTER_V1 and _V3
		// give VS_HCI_C1_READ_REGISTER.
		if(alias==null)
			return name();
		else
			return alias;
	}

	public Version getVersion() {
		// UNKNOWN for plain entries, the tagged Version for variants, null for selectors.
		return version;
	}

	public boolean isVersionSelector() {
		return versionSelector;
	}

	public Version[] getVersions() {
		// Null for every entry that is not a selector.
		return versions;
	}

	public boolean isCompatible(Version deviceVersion) {
		// The selector test short-circuits before version is touched, because version is null on
		// selectors. Every other entry defers to its Version's isCompatible.
		return !versionSelector && version.isCompatible(deviceVersion);
	}
}
