/*
 * Catalogues ACI commands, each with an availability flag, a validation flag and, for some, the
 * BLE stack version it belongs to. A command whose form differs by stack version appears as a
 * version-selector constant followed by variant constants that share its name through an alias.
 * cmdAvailable(Version) resolves a name to a variant by matching getName() and testing
 * Version.isCompatible in declaration order, so the order of constants matters. The static list
 * builders filter values() on these flags, optionally also by stack version, and store each new
 * list in a static field before returning it.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants come in three kinds, set by which constructor builds them: plain commands (two
 * booleans), version-bound variants (alias, two booleans, one Version) and selectors (Version
 * varargs).
 */
public enum EAciCmd {

  /**
   * Complete list of ACI commands
   */
  HCI_DISCONNECT(Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
  HCI_DISCONNECT_BLE40("HCI_DISCONNECT",true, false, Version.BLE_STACK_V1),
  HCI_DISCONNECT_BLE42("HCI_DISCONNECT",true, false, Version.BLE_STACK_V2_V3),
  /**
   * Entries built from two booleans carry no stack version (UNKNOWN) and no alias, so getName() is
   * the constant name and the versioned list keeps them for any requested version whenever they
   * are available.
   */
  HCI_READ_REMOTE_VERSION_INFORMATION(true, false),
  HCI_SET_EVENT_MASK(true, false),
  /**
   * The only constant declared with a true validation flag, so with these declarations
   * getListOfValidatedCmd() returns a list holding just this entry.
   */
  HCI_RESET(true, true),
  HCI_READ_TRANSMIT_POWER_LEVEL(true, false),
  /**
   * A selector with a single variant, the _REV_8 entry below, which is bound to BLE_STACK_V3; for
   * a version not compatible with that, cmdAvailable(Version) on this name returns false.
   */
  HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL(Version.BLE_STACK_V3),
  HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL_REV_8("HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL", true, false, Version.BLE_STACK_V3),
  HCI_HOST_BUFFER_SIZE(Version.BLE_STACK_V3),
  HCI_HOST_BUFFER_SIZE_REV_8("HCI_HOST_BUFFER_SIZE",true, false, Version.BLE_STACK_V3),
  HCI_HOST_NUMBER_OF_COMPLETED_PACKETS(Version.BLE_STACK_V3),
  HCI_HOST_NUMBER_OF_COMPLETED_PACKETS_REV_8("HCI_HOST_NUMBER_OF_COMPLETED_PACKETS", true,false, Version.BLE_STACK_V3),
  HCI_READ_LOCAL_VERSION_INFORMATION(true, false),
  HCI_READ_LOCAL_SUPPORTED_COMMANDS(true, false),
  HCI_READ_LOCAL_SUPPORTED_FEATURES(true, false),
  HCI_READ_BD_ADDR(true, false),
  HCI_READ_RSSI(true, false),
  HCI_LE_SET_EVENT_MASK(true, false),
  HCI_LE_READ_BUFFER_SIZE(true, false),
  HCI_LE_READ_LOCAL_SUPPORTED_FEATURE(true, false),
  HCI_LE_SET_RANDOM_ADDRESS(true, false),
  HCI_LE_SET_ADVERTISING_PARAMETERS(true, false),
  HCI_LE_READ_ADVERTISING_CHANNEL_TX_POWER(true, false),
  HCI_LE_SET_ADVERTISING_DATA(true, false),
  HCI_LE_SET_SCAN_RESPONSE_DATA(true, false),
  HCI_LE_SET_ADVERTISE_ENABLE(true, false),
  HCI_LE_SET_SCAN_PARAMETERS(true, false),
  HCI_LE_SET_SCAN_ENABLE(true, false),
  HCI_LE_CREATE_CONNECTION(true, false),
  HCI_LE_CREATE_CONNECTION_CANCEL(true, false),
  HCI_LE_READ_WHITE_LIST_SIZE(true, false),
  HCI_LE_CLEAR_WHITE_LIST(true, false),
  HCI_LE_ADD_DEVICE_TO_WHITE_LIST(true, false),
  HCI_LE_REMOVE_DEVICE_FROM_WHITE_LIST(true, false),
  HCI_LE_CONNECTION_UPDATE(true, false),
  HCI_LE_SET_HOST_CHANNEL_CLASSIFICATION(true, false),
  HCI_LE_READ_CHANNEL_MAP(true, false),
  HCI_LE_READ_REMOTE_USED_FEATURES(true, false),
  HCI_LE_ENCRYPT(true, false),
  HCI_LE_RAND(true, false),
  HCI_LE_START_ENCRYPTION(true, false),
  HCI_LE_LONG_TERM_KEY_REQUEST_REPLY(true, false),
  HCI_LE_LONG_TERM_REQUEST_NEGATIVE_REPLY(true, false),
  HCI_LE_READ_SUPPORTED_STATES(true, false),
  HCI_LE_SET_DATA_LENGTH(Version.BLE_STACK_V2_V3),
  HCI_LE_SET_DATA_LENGTH_BLE42("HCI_LE_SET_DATA_LENGTH",true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_READ_SUGGESTED_DEFAULT_DATA_LENGTH",true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH(Version.BLE_STACK_V2_V3),
  HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH_BLE42("HCI_LE_WRITE_SUGGESTED_DEFAULT_DATA_LENGTH",true,false,Version.BLE_STACK_V2_V3),
  HCI_LE_READ_LOCAL_P256_PUBLIC_KEY(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_LOCAL_P256_PUBLIC_KEY_BLE42("HCI_LE_READ_LOCAL_P256_PUBLIC_KEY",true,false,Version.BLE_STACK_V2_V3),
  HCI_LE_GENERATE_DHKEY(Version.BLE_STACK_V2_V3),
  HCI_LE_GENERATE_DHKEY_BLE42("HCI_LE_GENERATE_DHKEY",true,false,Version.BLE_STACK_V2_V3),
  HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST(Version.BLE_STACK_V2_V3),
  HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST_BLE42("HCI_LE_ADD_DEVICE_TO_RESOLVING_LIST", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST(Version.BLE_STACK_V2_V3),
  HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST_BLE42("HCI_LE_REMOVE_DEVICE_FROM_RESOLVING_LIST", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_CLEAR_RESOLVING_LIST(Version.BLE_STACK_V2_V3),
  HCI_LE_CLEAR_RESOLVING_LIST_BLE42("HCI_LE_CLEAR_RESOLVING_LIST", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_RESOLVING_LIST_SIZE(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_RESOLVING_LIST_SIZE_BLE42("HCI_LE_READ_RESOLVING_LIST_SIZE", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_PEER_RESOLVABLE_ADDRESS(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_PEER_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_PEER_RESOLVABLE_ADDRESS", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS_BLE42("HCI_LE_READ_LOCAL_RESOLVABLE_ADDRESS", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE(Version.BLE_STACK_V2_V3),
  HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE_BLE42("HCI_LE_SET_ADDRESS_RESOLUTION_ENABLE", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT(Version.BLE_STACK_V2_V3),
  HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT_BLE42("HCI_LE_SET_RESOLVABLE_PRIVATE_ADDRESS_TIMEOUT", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_MAXIMUM_DATA_LENGTH(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_MAXIMUM_DATA_LENGTH_BLE42("HCI_LE_READ_MAXIMUM_DATA_LENGTH", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_READ_PHY(Version.BLE_STACK_V2_V3),
  HCI_LE_READ_PHY_V2("HCI_LE_READ_PHY", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_SET_DEFAULT_PHY(Version.BLE_STACK_V2_V3),
  HCI_LE_SET_DEFAULT_PHY_V2("HCI_LE_SET_DEFAULT_PHY", true, false, Version.BLE_STACK_V2_V3),
  HCI_LE_SET_PHY(Version.BLE_STACK_V2_V3),
  HCI_LE_SET_PHY_V2("HCI_LE_SET_PHY", true, false, Version.BLE_STACK_V2_V3),

  HCI_LE_RECEIVER_TEST(true, false),
  HCI_LE_TRANSMITTER_TEST(true, false),
  HCI_LE_TEST_END(true, false),
  /**
   * Both C2 register variants are built with availability false, so cmdAvailable(Version) on this
   * name returns false for every version and neither variant enters an available list.
   */
  VS_HCI_C2_WRITE_REGISTER(Version.BLE_STACK_V1,Version.BLE_STACK_V3),
  VS_HCI_C2_WRITE_REGISTER_V1("VS_HCI_C2_WRITE_REGISTER",false,false, Version.BLE_STACK_V1),
  VS_HCI_C2_WRITE_REGISTER_V3("VS_HCI_C2_WRITE_REGISTER",false,false, Version.BLE_STACK_V3),
  VS_HCI_C2_READ_REGISTER(Version.BLE_STACK_V1,Version.BLE_STACK_V3),
  VS_HCI_C2_READ_REGISTER_V1("VS_HCI_C2_READ_REGISTER", false, false, Version.BLE_STACK_V1),
  VS_HCI_C2_READ_REGISTER_V3("VS_HCI_C2_READ_REGISTER", false, false, Version.BLE_STACK_V3),
  /**
   * Variants here are bound to BLE_STACK_V1_V2 and BLE_STACK_V3; if a version is compatible with
   * both, the _V1 entry decides because it is declared first.
   */
  VS_HCI_C1_WRITE_REGISTER(Version.BLE_STACK_V1_V2,Version.BLE_STACK_V3),
  VS_HCI_C1_WRITE_REGISTER_V1("VS_HCI_C1_WRITE_REGISTER",true,false,Version.BLE_STACK_V1_V2),
  VS_HCI_C1_WRITE_REGISTER_V3("VS_HCI_C1_WRITE_REGISTER",true,false,Version.BLE_STACK_V3),
  VS_HCI_C1_READ_REGISTER(Version.BLE_STACK_V1_V2,Version.BLE_STACK_V3),
  VS_HCI_C1_READ_REGISTER_V1("VS_HCI_C1_READ_REGISTER",true,false,Version.BLE_STACK_V1_V2),
  VS_HCI_C1_READ_REGISTER_V3("VS_HCI_C1_READ_REGISTER",true,false,Version.BLE_STACK_V3),
  VS_HCI_C1_DEVICE_INFORMATION(Version.BLE_STACK_V2,Version.BLE_STACK_V3),
  VS_HCI_C1_DEVICE_INFORMATION_V2("VS_HCI_C1_DEVICE_INFORMATION",true,false,Version.BLE_STACK_V2),
  VS_HCI_C1_DEVICE_INFORMATION_V3("VS_HCI_C1_DEVICE_INFORMATION",true,false,Version.BLE_STACK_V3),


  /**
   * cmdAvailable(Version) finds variants by name, not through this versions array, so only the
   * single BLE_STACK_V2_V3 variant below decides the result; within this enum the array is read
   * only by getVersions().
   */
  HCI_LE_ENHANCED_RECEIVER_TEST(Version.BLE_STACK_V2,Version.BLE_STACK_V2_V3),
  HCI_LE_ENHANCED_RECEIVER_TEST_BLE42("HCI_LE_ENHANCED_RECEIVER_TEST",true,false,Version.BLE_STACK_V2_V3),
  HCI_LE_ENHANCED_TRANSMITTER_TEST(Version.BLE_STACK_V2,Version.BLE_STACK_V2_V3),
  HCI_LE_ENHANCED_TRANSMITTER_TEST_BLE42("HCI_LE_ENHANCED_TRANSMITTER_TEST",true,false,Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_NON_DISCOVERABLE(true, false),
  ACI_GAP_SET_LIMITED_DISCOVERABLE(Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE40("ACI_GAP_SET_LIMITED_DISCOVERABLE", true, false, Version.BLE_STACK_V1),
  ACI_GAP_SET_LIMITED_DISCOVERABLE_BLE42("ACI_GAP_SET_LIMITED_DISCOVERABLE", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_DISCOVERABLE(Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_DISCOVERABLE_BLE40("ACI_GAP_SET_DISCOVERABLE", true, false, Version.BLE_STACK_V1),
  ACI_GAP_SET_DISCOVERABLE_BLE42("ACI_GAP_SET_DISCOVERABLE", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_DIRECT_CONNECTABLE(true, false),
  ACI_GAP_SET_IO_CAPABILITY(true, false),
  ACI_GAP_SET_AUTHENTICATION_REQUIREMENT(Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE40("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT", true, false, Version.BLE_STACK_V1),
  ACI_GAP_SET_AUTHENTICATION_REQUIREMENT_BLE42("ACI_GAP_SET_AUTHENTICATION_REQUIREMENT", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_AUTHORIZATION_REQUIREMENT(true, false),
  ACI_GAP_PASS_KEY_RESP(true, false),
  ACI_GAP_AUTHORIZATION_RESP(true, false),
  ACI_GAP_INIT(Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
  ACI_GAP_INIT_BLE40("ACI_GAP_INIT", true, false, Version.BLE_STACK_V1),
  ACI_GAP_INIT_BLE42("ACI_GAP_INIT", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_NON_CONNECTABLE(true, false),
  ACI_GAP_SET_UNDIRECTED_CONNECTABLE(true, false),
  ACI_GAP_SLAVE_SECURITY_REQ(Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
  ACI_GAP_SLAVE_SECURITY_REQ_BLE40("ACI_GAP_SLAVE_SECURITY_REQ", true, false, Version.BLE_STACK_V1),
  ACI_GAP_SLAVE_SECURITY_REQ_BLE42("ACI_GAP_SLAVE_SECURITY_REQ", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_UPDATE_ADV_DATA(true, false),
  ACI_GAP_DELETE_AD_TYPE(true, false),
  ACI_GAP_GET_SECURITY_LEVEL(Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
  ACI_GAP_GET_SECURITY_LEVEL_BLE40("ACI_GAP_GET_SECURITY_LEVEL", true, false, Version.BLE_STACK_V1),
  ACI_GAP_GET_SECURITY_LEVEL_BLE42("ACI_GAP_GET_SECURITY_LEVEL", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_EVENT_MASK(true, false),
  ACI_GAP_CONFIGURE_WHITELIST(true, false),
  ACI_GAP_TERMINATE(Version.BLE_STACK_V1,Version.BLE_STACK_V2_V3),
  ACI_GAP_TERMINATE_BLE40("ACI_GAP_TERMINATE", true, false, Version.BLE_STACK_V1),
  ACI_GAP_TERMINATE_BLE42("ACI_GAP_TERMINATE", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_START_CONNECTION_UPDATE(true, false),
  ACI_GAP_SEND_PAIRING_REQ(true, false),
  ACI_GAP_RESOLVE_PRIVATE_ADDR(true, false),
  ACI_GAP_GET_BONDED_DEVICES(true, false),
  ACI_GAP_SET_BROADCAST_MODE(true, false),
  ACI_GAP_START_OBSERVATION_PROC(true,false),
  ACI_GAP_IS_DEVICE_BONDED(true, false),
  ACI_GAP_CLEAR_SECURITY_DB(true, false),
  ACI_GAP_ALLOW_REBOND(true, false),
  ACI_GAP_START_LIMITED_DISCOVERY_PROC(true, false),
  ACI_GAP_START_GENERAL_DISCOVERY_PROC(true, false),
  ACI_GAP_START_NAME_DISCOVERY_PROC(true, false),
  ACI_GAP_START_AUTO_CONNECTION_ESTABLISH_PROC(true, false),
  ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC(Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
  ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE40("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC", true, false, Version.BLE_STACK_V1),
  ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC_BLE42("ACI_GAP_START_GENERAL_CONNECTION_ESTABLISH_PROC", true, false, Version.BLE_STACK_V2_V3),
  ACI_GAP_START_SELECTIVE_CONNECTION_ESTABLISH_PROC(true, false),
  ACI_GAP_CREATE_CONNECTION(true, false),
  ACI_GAP_TERMINATE_GAP_PROC(true, false),
  ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO(Version.BLE_STACK_V2_V3),
  ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO_BLE42("ACI_GAP_NUMERIC_COMPARISON_VALUE_CONFIRM_YESNO",true,false,Version.BLE_STACK_V2_V3),
  ACI_GAP_PASSKEY_INPUT(Version.BLE_STACK_V2_V3),
  ACI_GAP_PASSKEY_INPUT_BLE42("ACI_GAP_PASSKEY_INPUT",true,false,Version.BLE_STACK_V2_V3),
  ACI_GAP_GET_OOB_DATA(Version.BLE_STACK_V2_V3),
  ACI_GAP_GET_OOB_DATA_BLE42("ACI_GAP_GET_OOB_DATA",true,false,Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_OOB_DATA(Version.BLE_STACK_V2_V3),
  ACI_GAP_SET_OOB_DATA_BLE42("ACI_GAP_SET_OOB_DATA",true,false,Version.BLE_STACK_V2_V3),
  ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST(Version.BLE_STACK_V2_V3),
  ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST_BLE42("ACI_GAP_ADD_DEVICES_TO_RESOLVING_LIST",true,false,Version.BLE_STACK_V2_V3),

  ACI_GATT_INIT(true, false),
  ACI_GATT_ADD_SERVICE(true, false),
  ACI_GATT_INCLUDE_SERVICE(true, false),
  ACI_GATT_ADD_CHAR(true, false),
  ACI_GATT_ADD_CHAR_DESC(true, false),
  ACI_GATT_UPDATE_CHAR_VALUE(true, false),
  ACI_GATT_DEL_CHAR(true, false),
  ACI_GATT_DEL_SERVICE(true, false),
  ACI_GATT_DEL_INCLUDE_SERVICE(true,false),
  ACI_GATT_SET_EVENT_MASK(true, false),
  ACI_GATT_EXCHANGE_CONFIG(true, false),
  ACI_GAP_REMOVE_BONDED_DEVICE(Version.BLE_STACK_V3),
  ACI_GAP_REMOVE_BONDED_DEVICE_REV_8("ACI_GAP_REMOVE_BONDED_DEVICE", true, false, Version.BLE_STACK_V3),
  ACI_ATT_FIND_INFO_REQ(true, false),
  ACI_ATT_FIND_BY_TYPE_VALUE_REQ(true, false),
  ACI_ATT_READ_BY_TYPE_REQ(true, false),
  ACI_ATT_READ_BY_GROUP_TYPE_REQ(true, false),
  ACI_ATT_PREPARE_WRITE_REQ(true, false),
  ACI_ATT_EXECUTE_WRITE_REQ(true, false),
  ACI_GATT_DISC_ALL_PRIMARY_SERVICES(true, false),
  ACI_GATT_DISC_PRIMARY_SERVICE_BY_UUID(true, false),
  ACI_GATT_FIND_INCLUDED_SERVICES(true, false),
  ACI_GATT_DISC_ALL_CHAR_OF_SERVICE(true, false),
  ACI_GATT_DISC_CHAR_BY_UUID(true, false),
  ACI_GATT_DISC_ALL_CHAR_DESC(true, false),
  ACI_GATT_READ_CHAR_VALUE(true, false),
  ACI_GATT_READ_USING_CHAR_UUID(true, false),
  ACI_GATT_READ_LONG_CHAR_VALUE(true, false),
  ACI_GATT_READ_MULTIPLE_CHAR_VALUE(true, false),
  ACI_GATT_WRITE_CHAR_VALUE(true, false),
  ACI_GATT_WRITE_LONG_CHAR_VALUE(true, false),
  ACI_GATT_WRITE_CHAR_RELIABLE(true, false),
  ACI_GATT_WRITE_LONG_CHAR_DESC(true, false),
  ACI_GATT_READ_LONG_CHAR_DESC(true, false),
  ACI_GATT_WRITE_CHAR_DESC(true, false),
  ACI_GATT_READ_CHAR_DESC(true, false),
  ACI_GATT_WRITE_WITHOUT_RESP(true, false),
  ACI_GATT_SIGNED_WRITE_WITHOUT_RESP(true, false),
  ACI_GATT_CONFIRM_INDICATION(true, false),
  ACI_GATT_WRITE_RESP(true, false),
  ACI_GATT_ALLOW_READ(true, false),
  ACI_GATT_SET_SECURITY_PERMISSION(true, false),
  ACI_GATT_SET_DESC_VALUE(true, false),
  ACI_GATT_READ_HANDLE_VALUE(true,false),
  /**
   * Built with the four-argument constructor but without a selector: its alias equals its own
   * name, so getName() is unchanged, and the versioned list includes it only when
   * BLE_STACK_V1.isCompatible(requested version) holds.
   */
  ACI_GATT_READ_HANDLE_VALUE_OFFSET("ACI_GATT_READ_HANDLE_VALUE_OFFSET",true,false,Version.BLE_STACK_V1),
  ACI_GATT_UPDATE_CHAR_VALUE_EXT(true,false),
  ACI_GATT_DENY_READ(Version.BLE_STACK_V2_V3),
  ACI_GATT_DENY_READ_BLE42("ACI_GATT_DENY_READ",true,false,Version.BLE_STACK_V2_V3),
  ACI_GATT_SET_ACCESS_PERMISSION(Version.BLE_STACK_V3),
  ACI_GATT_SET_ACCESS_PERMISSION_REV_8("ACI_GATT_SET_ACCESS_PERMISSION",true,false,Version.BLE_STACK_V3),

  ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_REQ(true, false),
  ACI_L2CAP_CONNECTION_PARAMETER_UPDATE_RESP(true, false),

  ACI_HAL_WRITE_CONFIG_DATA(true, false),
  ACI_HAL_READ_CONFIG_DATA(true, false),
  ACI_HAL_SET_TX_POWER_LEVEL(true, false),
  /**
   * Same pattern as ACI_GATT_READ_HANDLE_VALUE_OFFSET: a lone BLE_STACK_V1 entry that the plain
   * available list includes for every version but the versioned list includes only when
   * compatible.
   */
  ACI_HAL_DEVICE_STANDBY("ACI_HAL_DEVICE_STANDBY",true, false, Version.BLE_STACK_V1),
  ACI_HAL_LE_TX_TEST_PACKET_NUMBER(true, false),
  ACI_HAL_TONE_START(Version.BLE_STACK_V1, Version.BLE_STACK_V2_V3),
  ACI_HAL_TONE_START_BLE40("ACI_HAL_TONE_START", true, false, Version.BLE_STACK_V1),
  ACI_HAL_TONE_START_BLE42("ACI_HAL_TONE_START", true, false, Version.BLE_STACK_V2_V3),
  ACI_HAL_TONE_STOP(true, false),
  ACI_HAL_SET_RADIO_ACTIVITY_MASK(true, false),
  ACI_HAL_GET_PM_DEBUG_INFO(Version.BLE_STACK_V3),
  ACI_HAL_GET_PM_DEBUG_INFO_REV_8("ACI_HAL_GET_PM_DEBUG_INFO", true, false, Version.BLE_STACK_V3),
  ACI_HAL_PROPRIETARY1(true, false),
  ACI_HAL_PROPRIETARY2(true, false),
  ACI_HAL_READ_RAW_RSSI(true, false),
  ACI_HAL_RX_START(true, false),
  ACI_HAL_RX_STOP(true, false),
  ACI_HAL_GET_LINK_STATUS(true, false),
  ACI_HAL_GET_FW_BUILD_NUMBER(true, false),
  ACI_HAL_GET_ANCHOR_PERIOD(true, false),
  ACI_HAL_SET_EVENT_MASK(Version.BLE_STACK_V2_V3),
  ACI_HAL_SET_EVENT_MASK_BLE42("ACI_HAL_SET_EVENT_MASK",true,false,Version.BLE_STACK_V2_V3),
  ACI_HAL_STACK_RESET(Version.BLE_STACK_V3),
  ACI_HAL_STACK_RESET_REV_8("ACI_HAL_STACK_RESET", true, false, Version.BLE_STACK_V3),

  /**
   * Updater entries are neither available nor validated, so no list builder returns them and
   * cmdAvailable(Version) yields false for each; they stay reachable through values() and valueOf.
   */
  ACI_UPDATER_START(false, false),
  ACI_UPDATER_REBOOT(false, false),
  ACI_GET_UPDATER_VERSION(false, false),
  ACI_GET_UPDATER_BUFSIZE(false, false),
  ACI_UPDATER_ERASE_BLUE_FLAG(false, false),
  ACI_UPDATER_RESET_BLUE_FLAG(false, false),
  ACI_HAL_UPDATER_ERASE_SECTOR(false, false),
  ACI_HAL_UPDATER_PROG_DATA_BLK(false, false),
  ACI_HAL_UPDATER_READ_DATA_BLK(false, false),
  ACI_HAL_UPDATER_CALC_CRC(false, false),
  ACI_HAL_UPDATER_HW_VERSION(false, false);

  /**
   * Per-constant availability read by the list builders and, on the matching variant, by
   * cmdAvailable(Version); it is false for every selector because their constructor never sets it.
   */
  private boolean cmdAvailable;
  private boolean cmdValidated;
  /**
   * Stack version a variant belongs to; it stays UNKNOWN for plain and selector entries, which
   * getListOfAvailableCmd(Version) accepts for any requested version.
   */
  private Version bleStackVersion = Version.UNKNOWN;
  /**
   * Static holders that the matching builder replaces with a new ArrayList on each call; a list
   * returned earlier is not changed by later calls, since the builder assigns a new list rather
   * than clearing the old one.
   */
  private static ArrayList<EAciCmd> listOfAvailableCmd;
  private static ArrayList<EAciCmd> listOfValidatedCmd;
  /**
   * Name shared by the variants of one command; null for two-boolean entries, which makes
   * getName() fall back to name().
   */
  private String alias;
  /**
   * True only for constants built by the Version varargs constructor; cmdAvailable(Version) skips
   * these, so a selector never answers for itself.
   */
  private boolean versionSelector;
  /**
   * Versions listed by a selector; null on all other constants.
   */
  private Version[] versions;

  /**
   * ACI command constructor
   *
   * @param cmdAvailable whether the command is available
   * @param cmdValidated whether the command is validated
   */
  EAciCmd(boolean cmdAvailable, boolean cmdValidated) {
    this.cmdAvailable = cmdAvailable;
    this.cmdValidated = cmdValidated;
  }


  /**
   * ACI command constructor for a command bound to a BLE stack version
   * @param alias the command name shared by its per-version variants
   * @param cmdAvailable whether the command is available
   * @param cmdValidated whether the command is validated
   * @param bleStackVersion the BLE stack version the command applies to
   */
  EAciCmd(String alias, boolean cmdAvailable, boolean cmdValidated, Version bleStackVersion) {
    this.cmdAvailable = cmdAvailable;
    this.cmdValidated = cmdValidated;
    this.bleStackVersion = bleStackVersion;
    this.alias = alias;
  }

  /**
   * Version selector entry grouping the per-version variants of a command
   *
   * @param versions the BLE stack versions having a variant of the command
   */
  EAciCmd(Version... versions ){
    this.alias = this.name();
    this.versionSelector = true;
    this.versions = versions;
  }

  /**
   * Provides the ACI command status specifying the given stack version
   *
   * @param version the BLE stack version
   * @return the availability of the variant compatible with the given version, false if none
   */
  public boolean cmdAvailable(Version version) {
    for(EAciCmd cmd : EAciCmd.values()) {
      if(this.getName() .equals(cmd.getName())) {
        if(cmd.isVersionSelector()) {
            continue;
        }

        // The receiver is the requested version and the argument is the entry's version, the
        // opposite order to the check in getListOfAvailableCmd(Version); the first compatible
        // entry's flag is returned as is, even when it is false.
        if(version.isCompatible(cmd.getBleStackVersion())) {
          return cmd.cmdAvailable;
        }
      }
    }
    // Reached when no non-selector entry with this name is compatible with the version, or when no
    // such entry exists.
    return false;
  }

  /**
   * Provides the ACI command status
   *
   * @return true if the command is available
   */
  public boolean cmdAvailable() {
    // Reads this constant's own flag only; for a selector it is always false, so use
    // cmdAvailable(Version) to resolve through its variants.
    return cmdAvailable;
  }


  /**
   * Provides the validation status of the ACI command
   *
   * @return true if the command is validated
   */
  public boolean cmdValidated() {
    return cmdValidated;
  }

  /**
   * Provides the BLE stack version of the ACI command
   *
   * @return the BLE stack version, UNKNOWN if none was given
   */
  public Version getBleStackVersion() {
    return bleStackVersion;
  }


  /**
   * Provides the list of the available ACI Commands
   *
   * @return list of the available commands
   */
  public static List getListOfAvailableCmd() {
    // A new list is assigned to the static field on each call and then filled, so the field always
    // holds the result of the latest call.
    listOfAvailableCmd = new ArrayList<>();
    for (EAciCmd cmd : EAciCmd.values()) {
      if (cmd.cmdAvailable) {
        listOfAvailableCmd.add(cmd);
      }
    }
    return listOfAvailableCmd;
  }

  /**
   * Like getListOfAvailableCmd() but keeps a version-bound entry only if its stack version is
   * compatible with the given one; for example, with BLE_STACK_V1 requested, HCI_DISCONNECT_BLE40
   * is kept when BLE_STACK_V1.isCompatible(BLE_STACK_V1) is true, and HCI_RESET is kept because
   * its version is UNKNOWN.
   */
  public static List getListOfAvailableCmd(Version bleStackVersion) {
    listOfAvailableCmd = new ArrayList<>();
    for (EAciCmd cmd : EAciCmd.values()) {
      // The availability test fails first for unavailable entries, and the UNKNOWN test
      // short-circuits for plain entries, so isCompatible is called only on available entries that
      // carry a known version.
      if ((cmd.cmdAvailable && cmd.bleStackVersion == Version.UNKNOWN) ||
              (cmd.cmdAvailable && cmd.getBleStackVersion().isCompatible(bleStackVersion))) {
        listOfAvailableCmd.add(cmd);
      }
    }
    return listOfAvailableCmd;
  }

  /**
   * Provides the list of the validated ACI Commands
   *
   * @return list of the validated commands
   */
  public static List getListOfValidatedCmd() {
    // Filters on the per-constant validation flag alone, ignoring stack version; selectors never
    // qualify since their flag stays false.
    listOfValidatedCmd = new ArrayList<>();
    for (EAciCmd cmd : EAciCmd.values()) {
      if (cmd.cmdValidated) {
        listOfValidatedCmd.add(cmd);
      }
    }
    return listOfValidatedCmd;
  }

  /**
   * Selectors and the variants of a command return the same string, which is the key
   * cmdAvailable(Version) groups by; plain entries return their constant name.
   */
  public String getName(){
    if(alias == null){
      return this.name();
    } else {
      return alias;
    }
  }

  /**
   * True only for entries built from the Version varargs constructor, false for all others.
   */
  public boolean isVersionSelector() {
    return versionSelector;
  }

  /**
   * Returns the array the selector holds, not a copy; null for plain and variant entries.
   */
  public Version[] getVersions() {
    return versions;
  }
}
