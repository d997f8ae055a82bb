/*
 * Maps standard HCI commands, plus one vendor device-information opcode, to their opcode fields,
 * packet indicator and the EHciCmdParameters names of their command and return parameters. A
 * decoder can use it to turn the OGF/OCF of an answer, together with the device stack version,
 * into a constant name and then read its layouts. The constructor splits each 16-bit opcode into a
 * 6-bit OGF and a 10-bit OCF. Entries are plain commands that keep Version.UNKNOWN, version
 * variants tagged with a Version and a shared alias, or selectors that list Versions, carry no
 * opcode and are always rejected by isCompatible. getOpCodeName scans values() in declaration
 * order and compares only the low 8 bits of the OCF, so among entries with matching fields the
 * first compatible one wins.
 */
package com.st.mtt.bletoolaciprotocol;

/**
 * Standard HCI commands (Bluetooth Core specification: opcode OGF &lt;&lt; 10 | OCF, parameter
 * layouts and return parameters), each written with its 16-bit opcode. Version selectors and
 * variants follow EAciCmd. Commands answered by a Command Status list only Status as return
 * parameter.
 */
public enum EHciCmd {

	/**
	 * Selector with two Versions, each served by one variant below. Both variants carry opcode
	 * 0x0406 and identical parameter lists, so only the version tag decides which name
	 * getOpCodeName returns.
	 */
	HCI_DISCONNECT(new Version[] { Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3 }),
	/**
	 * 0x0406 splits into OGF 0x0406 >> 10 = 1 and OCF 0x0406 & 0x3FF = 0x006.
	 */
	HCI_DISCONNECT_BLE40("HCI_DISCONNECT", 0x0406, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.REASON.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V1),
	HCI_DISCONNECT_BLE42("HCI_DISCONNECT", 0x0406, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.REASON.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	/**
	 * Plain entry: version stays UNKNOWN, so whether getOpCodeName matches it for a device depends
	 * on Version.UNKNOWN's isCompatible.
	 */
	HCI_READ_REMOTE_VERSION_INFORMATION(0x041D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_SET_EVENT_MASK(0x0C01, new String[] { EHciCmdParameters.HCI_EVENT_MASK.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * No command parameters, so cmdParam is null. Opcode 0x0C03 gives OGF 3 and OCF 3.
	 */
	HCI_RESET(0x0C03, null, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * The return list repeats the connection handle after Status, before the power level.
	 */
	HCI_READ_TRANSMIT_POWER_LEVEL(0x0C2D, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.TYPE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.TRANSMIT_POWER_LEVEL.name() }),
	HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL(new Version[] { Version.BLE_STACK_V3 }),
	/**
	 * Alias and opcode live on this variant. The selector above holds neither, so a lookup for OGF
	 * 3 and OCF 0x31 only ever yields this name.
	 */
	HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL_REV_8("HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL", 0x0C31, new String[] { EHciCmdParameters.FLOW_CONTROL_ENABLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V3),
	HCI_HOST_BUFFER_SIZE(new Version[] { Version.BLE_STACK_V3 }),
	HCI_HOST_BUFFER_SIZE_REV_8("HCI_HOST_BUFFER_SIZE", 0x0C33, new String[] { EHciCmdParameters.HOST_ACL_DATA_PACKET_LENGTH.name(), EHciCmdParameters.HOST_SYNCHRONOUS_DATA_PACKET_LENGTH.name(), EHciCmdParameters.HOST_TOTAL_NUM_ACL_DATA_PACKETS.name(), EHciCmdParameters.HOST_TOTAL_NUM_SYNCHRONOUS_DATA_PACKETS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V3),
	HCI_HOST_NUMBER_OF_COMPLETED_PACKETS(new Version[] { Version.BLE_STACK_V3 }),
	/**
	 * The event list is null, so getEventParam returns null for this command and callers must
	 * handle a command with no listed return parameters.
	 */
	HCI_HOST_NUMBER_OF_COMPLETED_PACKETS_REV_8("HCI_HOST_NUMBER_OF_COMPLETED_PACKETS", 0x0C35, new String[] { EHciCmdParameters.NUMBER_OF_HANDLES.name(), EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.HOST_NUM_OF_COMPLETED_PACKETS.name() }, null, Version.BLE_STACK_V3),
	/**
	 * No command parameters; the answer lists Status followed by five version fields.
	 */
	HCI_READ_LOCAL_VERSION_INFORMATION(0x1001, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.HCI_VERSION.name(), EHciCmdParameters.HCI_REVISION.name(), EHciCmdParameters.LMP_PAL_VERSION.name(), EHciCmdParameters.MANUFACTURER_NAME.name(), EHciCmdParameters.LMP_PAL_SUBVERSION.name() }),
	HCI_READ_LOCAL_SUPPORTED_COMMANDS(0x1002, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUPPORTED_COMMANDS.name() }),
	HCI_READ_LOCAL_SUPPORTED_FEATURES(0x1003, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LMP_FEATURES.name() }),
	HCI_READ_BD_ADDR(0x1009, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.BD_ADDR.name() }),
	HCI_READ_RSSI(0x1405, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.RSSI.name() }),
	HCI_LE_SET_EVENT_MASK(0x2001, new String[] { EHciCmdParameters.LE_EVENT_MASK.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_READ_BUFFER_SIZE(0x2002, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.HC_LE_ACL_DATA_PACKET_LENGTH.name(), EHciCmdParameters.HC_TOTAL_NUM_LE_ACL_DATA_PACKETS.name() }),
	HCI_LE_READ_LOCAL_SUPPORTED_FEATURE(0x2003, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LE_FEATURES.name() }),
	HCI_LE_SET_RANDOM_ADDRESS(0x2005, new String[] { EHciCmdParameters.RANDOM_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_ADVERTISING_PARAMETERS(0x2006, new String[] { EHciCmdParameters.ADVERTISING_INTERVAL_MIN.name(), EHciCmdParameters.ADVERTISING_INTERVAL_MAX.name(), EHciCmdParameters.ADVERTISING_TYPE.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.ADVERTISING_CHANNEL_MAP.name(), EHciCmdParameters.ADVERTISING_FILTER_POLICY.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER(0x2007, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.TRANSMIT_POWER_LEVEL.name() }),
	HCI_LE_SET_ADVERTISING_DATA(0x2008, new String[] { EHciCmdParameters.ADVERTISING_DATA_LENGTH.name(), EHciCmdParameters.ADVERTISING_DATA.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_SCAN_RESPONSE_DATA(0x2009, new String[] { EHciCmdParameters.SCAN_RESPONSE_DATA_LENGTH.name(), EHciCmdParameters.SCAN_RESPONSE_DATA.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_ADVERTISE_ENABLE(0x200A, new String[] { EHciCmdParameters.ADVERTISING_ENABLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_SCAN_PARAMETERS(0x200B, new String[] { EHciCmdParameters.LE_SCAN_TYPE.name(), EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.SCANNING_FILTER_POLICY.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_SCAN_ENABLE(0x200C, new String[] { EHciCmdParameters.LE_SCAN_ENABLE.name(), EHciCmdParameters.FILTER_DUPLICATES.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * Twelve parameters in wire order; the scan interval and window come first and reuse the names
	 * from HCI_LE_SET_SCAN_PARAMETERS.
	 */
	HCI_LE_CREATE_CONNECTION(0x200D, new String[] { EHciCmdParameters.LE_SCAN_INTERVAL.name(), EHciCmdParameters.LE_SCAN_WINDOW.name(), EHciCmdParameters.INITIATOR_FILTER_POLICY.name(), EHciCmdParameters.PEER_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_ADDRESS.name(), EHciCmdParameters.OWN_ADDRESS_TYPE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_CREATE_CONNECTION_CANCEL(0x200E, null, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_READ_WHITE_LIST_SIZE(0x200F, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.WHITE_LIST_SIZE.name() }),
	HCI_LE_CLEAR_WHITE_LIST(0x2010, null, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_ADD_DEVICE_TO_WHITE_LIST(0x2011, new String[] { EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.DEVICE_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_REMOVE_DEVICE_FROM_WHITE_LIST(0x2012, new String[] { EHciCmdParameters.ADDRESS_TYPE.name(), EHciCmdParameters.DEVICE_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_CONNECTION_UPDATE(0x2013, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CONN_INTERVAL_MIN.name(), EHciCmdParameters.CONN_INTERVAL_MAX.name(), EHciCmdParameters.CONN_LATENCY.name(), EHciCmdParameters.SUPERVISION_TIMEOUT.name(), EHciCmdParameters.MIN_CE_LENGTH.name(), EHciCmdParameters.MAX_CE_LENGTH.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_SET_HOST_CHANNEL_CLASSIFICATION(0x2014, new String[] { EHciCmdParameters.CHANNEL_MAP.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_READ_CHANNEL_MAP(0x2015, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.CHANNEL_MAP.name() }),
	HCI_LE_READ_REMOTE_USED_FEATURES(0x2016, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	/**
	 * One of the plain entries whose answer carries data after Status: here the encrypted block.
	 */
	HCI_LE_ENCRYPT(0x2017, new String[] { EHciCmdParameters.KEY.name(), EHciCmdParameters.PLAINTEXT_DATA.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.ENCRYPTED_DATA.name() }),
	HCI_LE_RAND(0x2018, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.RANDOM_NUMBER.name() }),
	HCI_LE_START_ENCRYPTION(0x2019, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.RANDOM_NUMBER.name(), EHciCmdParameters.ENCRYPTED_DIVERSIFIER.name(), EHciCmdParameters.LONG_TERM_KEY.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_LONG_TERM_KEY_REQUEST_REPLY(0x201A, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.LONG_TERM_KEY.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name() }),
	HCI_LE_LONG_TERM_REQUEST_NEGATIVE_REPLY(0x201B, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name() }),
	HCI_LE_READ_SUPPORTED_STATES(0x201C, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LE_STATES.name() }),
	HCI_LE_RECEIVER_TEST(0x201D, new String[] { EHciCmdParameters.RX_CHANNEL.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_TRANSMITTER_TEST(0x201E, new String[] { EHciCmdParameters.TX_CHANNEL.name(), EHciCmdParameters.LENGTH_OF_TEST_DATA.name(), EHciCmdParameters.PACKET_PAYLOAD.name() }, new String[] { EHciCmdParameters.STATUS.name() }),
	HCI_LE_TEST_END(0x201F, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.NUMBER_OF_PACKETS.name() }),
	/**
	 * Each LE command from here to opcode 0x2034 comes as a pair: a selector, then a variant
	 * holding the opcode, its parameters and a BLE_STACK_V2_V3 tag.
	 */
	HCI_LE_SET_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),
	/**
	 * 0x2022 splits into OGF 0x2022 >> 10 = 8 and OCF 0x2022 & 0x3FF = 0x22.
	 */
	HCI_LE_SET_DATA_LENGTH_BLE42("HCI_LE_SET_DATA_LENGTH", 0x2022, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.TX_OCTETS.name(), EHciCmdParameters.TX_TIME.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH", 0x2023, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUGGESTED_MAX_TX_OCTETS.name(), EHciCmdParameters.SUGGESTED_MAX_TX_TIME.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH", 0x2024, new String[] { EHciCmdParameters.SUGGESTED_MAX_TX_OCTETS.name(), EHciCmdParameters.SUGGESTED_MAX_TX_TIME.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_LOCAL_P256_PUBLIC_KEY(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_BLE42("HCI_LE_READ_LOCAL_P256_PUBLIC_KEY", 0x2025, null, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_GENERATE_DHKEY(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_GENERATE_DHKEY_BLE42("HCI_LE_GENERATE_DHKEY", 0x2026, new String[] { EHciCmdParameters.REMOTE_P256_PUBLIC_KEY.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST_BLE42("HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST", 0x2027, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_IDENTITY_ADDRESS.name(), EHciCmdParameters.PEER_IRK.name(), EHciCmdParameters.LOCAL_IRK.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST_BLE42("HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST", 0x2028, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_CLEAR_RESOLVING_LIST(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_CLEAR_RESOLVING_LIST_BLE42("HCI_LE_CLEAR_RESOLVING_LIST", 0x2029, null, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_RESOLVING_LIST_SIZE(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_RESOLVING_LIST_SIZE_BLE42("HCI_LE_READ_RESOLVING_LIST_SIZE", 0x202A, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.RESOLVING_LIST_SIZE.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_PEER_RESOLVABLE_ADDRESS(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_PEER_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_PEER_RESOLVABLE_ADDRESS", 0x202B, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.PEER_RESOLVABLE_ADDRESS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS", 0x202C, new String[] { EHciCmdParameters.PEER_IDENTITY_ADDRESS_TYPE.name(), EHciCmdParameters.PEER_IDENTITY_ADDRESS.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.LOCAL_RESOLVABLE_ADDRESS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE_BLE42("HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE", 0x202D, new String[] { EHciCmdParameters.ADDRESS_RESOLUTION_ENABLE.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT_BLE42("HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT", 0x202E, new String[] { EHciCmdParameters.RPA_TIMEOUT.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_MAXIMUM_DATA_LENGTH(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_READ_MAXIMUM_DATA_LENGTH_BLE42("HCI_LE_READ_MAXIMUM_DATA_LENGTH", 0x202F, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.SUPPORTED_MAX_TX_OCTETS.name(), EHciCmdParameters.SUPPORTED_MAX_TX_TIME.name(), EHciCmdParameters.SUPPORTED_MAX_RX_OCTETS.name(), EHciCmdParameters.SUPPORTED_MAX_RX_TIME.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_READ_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),
	/**
	 * Suffixed _V2 instead of _BLE42 but built the same way, with alias HCI_LE_READ_PHY and
	 * version BLE_STACK_V2_V3.
	 */
	HCI_LE_READ_PHY_V2("HCI_LE_READ_PHY", 0x2030, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name() }, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.TX_PHY.name(), EHciCmdParameters.RX_PHY.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_SET_DEFAULT_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_SET_DEFAULT_PHY_V2("HCI_LE_SET_DEFAULT_PHY", 0x2031, new String[] { EHciCmdParameters.ALL_PHYS.name(), EHciCmdParameters.TX_PHYS.name(), EHciCmdParameters.RX_PHYS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_SET_PHY(new Version[] { Version.BLE_STACK_V2_V3 }),
	HCI_LE_SET_PHY_V2("HCI_LE_SET_PHY", 0x2032, new String[] { EHciCmdParameters.CONNECTION_HANDLE.name(), EHciCmdParameters.ALL_PHYS.name(), EHciCmdParameters.TX_PHYS.name(), EHciCmdParameters.RX_PHYS.name(), EHciCmdParameters.PHY_OPTIONS.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_ENHANCED_RECEIVER_TEST(new Version[] { Version.BLE_STACK_V2, Version.BLE_STACK_V2_V3 }),
	HCI_LE_ENHANCED_RECEIVER_TEST_BLE42("HCI_LE_ENHANCED_RECEIVER_TEST", 0x2033, new String[] { EHciCmdParameters.RX_CHANNEL.name(), EHciCmdParameters.PHY.name(), EHciCmdParameters.MODULATION_INDEX.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	HCI_LE_ENHANCED_TRANSMITTER_TEST(new Version[] { Version.BLE_STACK_V2, Version.BLE_STACK_V2_V3 }),
	HCI_LE_ENHANCED_TRANSMITTER_TEST_BLE42("HCI_LE_ENHANCED_TRANSMITTER_TEST", 0x2034, new String[] { EHciCmdParameters.TX_CHANNEL.name(), EHciCmdParameters.LENGTH_OF_TEST_DATA.name(), EHciCmdParameters.PACKET_PAYLOAD.name(), EHciCmdParameters.PHY.name() }, new String[] { EHciCmdParameters.STATUS.name() }, Version.BLE_STACK_V2_V3),
	/**
	 * Device information of the V2 stacks: a vendor opcode sent as an HCI command packet. Its
	 * answer decodes through EGATTCmd (CGID 0x02, CID 0x62); the V3 stacks use
	 * EGATTCmd.VS_HCI_C1_DEVICE_INFORMATION instead.
	 */
	VS_HCI_C1_DEVICE_INFORMATION("VS_HCI_C1_DEVICE_INFORMATION", 0xFD62, null, new String[] { EHciCmdParameters.STATUS.name(), EHciCmdParameters.DEVICE_REVISION_ID.name(), EHciCmdParameters.DEVICE_CODE_ID.name(), EHciCmdParameters.DEVICE_PACKAGE.name(), EHciCmdParameters.DEVICE_TYPE_ID.name(), EHciCmdParameters.COMPANY_ID.name(), EHciCmdParameters.UID64.name(), EHciCmdParameters.UID96_0.name(), EHciCmdParameters.UID96_1.name(), EHciCmdParameters.UID96_2.name(), EHciCmdParameters.SAFE_BOOT_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.RSS_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_INFORMATION_FROM_SRAM2.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_MEMORY_SIZE.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_THREAD_INFO.name(), EHciCmdParameters.CM0_AND_WIRELESS_FW_BLE_INFO.name(), EHciCmdParameters.CM4_FW_INFORMATION.name() }, Version.BLE_STACK_V2),

	/**
	 * Returned by getOpCodeName for any opcode with no compatible entry, and for the events that
	 * carry no opcode (OGF 0, OCF 0).
	 */
	DEFAULT_CMD((byte) 0x00, 0x0000, null /* cmdParam */,
			null /* eventParam */, new String(EHciCmdParameters.PARAM_CODE_UNKNOW.name()));

	/**
	 * High 6 bits of the opcode. For any opcode up to 0xFFFF it is at most 0x3F, so the byte never
	 * goes negative.
	 */
	private byte ogf;
	/**
	 * The whole 10-bit OCF. Event parsing only sees its low 8 bits.
	 */
	private short ocf;
	/**
	 * Display name shared by a selector and its variants. It is null for plain entries and
	 * DEFAULT_CMD, so getName falls back to name() for them.
	 */
	private String alias;
	/**
	 * HCI_COMMAND_PACKET for every entry that carries an opcode except DEFAULT_CMD, which gets
	 * UNKNOWN_PACKET from byte 0x00; null for selectors.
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
	 * Base constructor, reached by every other constructor except the selector one. It maps the
	 * packet byte through EHCIPacketIndicator.getPacketIndicator and starts version at UNKNOWN.
	 */
	EHciCmd(byte packetType, int opCode, String[] cmdParam, String[] eventParam, String description) {
		this.packetType = EHCIPacketIndicator.getPacketIndicator(packetType);
		// Example: 0xFD62 >> 10 = 0x3F. Bits above 15 are never set by the opcodes listed, so the
		// cast keeps the whole value.
		this.ogf = (byte) (opCode >> 10);
		// Example: 0xFD62 & 0x3FF = 0x162. This OCF needs more than 8 bits, which matters for the
		// byte comparison in getOpCodeName.
		this.ocf = (short) (opCode & 0x3FF);
		this.cmdParam = cmdParam;
		this.eventParam = eventParam;
		this.description = description;
		this.version = Version.UNKNOWN;
	}

	/**
	 * Plain command: HCI command packet indicator, no alias, no description, version left at
	 * UNKNOWN.
	 */
	EHciCmd(int opCode, String[] cmdParam, String[] eventParam) {
		this(EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), opCode, cmdParam, eventParam, null);
	}

	EHciCmd(String alias, int opCode, String[] cmdParam, String[] eventParam, Version version) {
		// There is no constructor here that takes a packet indicator, so every variant in this
		// enum is an HCI command packet. The base call resets version to UNKNOWN, so alias and
		// version must be set after it.
		this(EHCIPacketIndicator.HCI_COMMAND_PACKET.getIndicator(), opCode, cmdParam, eventParam, null);
		this.alias = alias;
		this.version = version;
	}

	/**
	 * For selectors, version and packetType stay null and the opcode stays 0. isCompatible checks
	 * versionSelector first, so the null version is never dereferenced there.
	 */
	EHciCmd(Version[] versions) {
		// The selector's alias is its own constant name, the string its variants pass as their
		// alias, so getName gives one label for the whole family.
		this.alias = name();
		this.versionSelector = true;
		this.versions = versions;
	}

	// Getters
	public byte getOGF() {
		return this.ogf;
	}

	public short getOCF() {
		return this.ocf;
	}

	public String[] getCmdParam() {
		// Returns the stored array, not a copy. Callers must not modify it, since every user of
		// the constant shares it.
		return this.cmdParam;
	}

	public String[] getEventParam() {
		return this.eventParam;
	}

	/**
	 * @return the display names of the command parameters, null when the command takes none
	 */
	public String[] getCmdParamName() {
		// The null check comes first: for commands without parameters, such as HCI_RESET, the null
		// array is returned as is.
		if (this.cmdParam != null) {
			cmdParamName = new String[cmdParam.length];
			for (int i = 0; i < cmdParam.length; i++)
				cmdParamName[i] = EHciCmdParameters.valueOf(cmdParam[i]).getName();
			// Returns the fresh array just stored in cmdParamName; the next call replaces the
			// field with a new one.
			return cmdParamName;
		} else
			return this.cmdParam;
	}

	/**
	 * Version-aware lookup, as EHalCmd.getOpCodeName: selectors are skipped, and among entries
	 * sharing an opcode the first one compatible with ver wins. ocf is the low 8 bits of the OCF.
	 */
	public static String getOpCodeName(byte ogf, byte ocf, Version ver) {
		// The OCF is cast to byte before comparing. For OGF 0x3F and OCF byte 0x62,
		// VS_HCI_C1_DEVICE_INFORMATION (OCF 0x162) matches because (byte) 0x162 is 0x62, provided
		// BLE_STACK_V2 is compatible with ver. Two OCFs of one OGF that differed only in bits 8
		// and 9 would match the same byte, and the earlier entry would win.
		for (EHciCmd hcicmd : EHciCmd.values())
			if (hcicmd.isCompatible(ver) && hcicmd.getOGF() == ogf && (byte) hcicmd.getOCF() == ocf)
				return hcicmd.name();
		// Reached when no non-selector entry with these fields has a compatible version; the
		// caller then gets the string DEFAULT_CMD.
		return DEFAULT_CMD.name();
	}

	public EHCIPacketIndicator getPacketType() {
		return packetType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The alias, shared by a selector and its variants, else the constant name.
	 */
	public String getName() {
		if (alias == null)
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
