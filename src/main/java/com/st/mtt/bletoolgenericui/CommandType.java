/*
 * Maps each supported command to the string that identifies it, in both directions. toString
 * returns that string. getEnum scans values() in declaration order for the constant whose string
 * equals a given name and falls back to DEFAULT. Lookup uses the stored string, not the Java
 * constant name, so a new entry is found only by its string.
 */
package com.st.mtt.bletoolgenericui;

/**
 * Enum representing execution commands for the different technologies
 * suported.
 */
public enum CommandType {
	
    /**
     * Returned by getEnum for any name that matches no other entry.
     */
    DEFAULT("DEFAULT"),
	GET_COM_PORTS_CMD("GET_COM_PORTS"),
	OPEN_COM_PORT_CMD("OPEN_COM_PORT"),
	CLOSE_COM_PORT_CMD("CLOSE_COM_PORT"),
	GET_VERSIONS_CMD("GET_VERSIONS"),
	START_TONE_CMD("START_TONE"),
	STOP_TONE_CMD("STOP_TONE"),
	START_TX_CMD("START_TX"),
	START_RECEIVER_TEST_CMD("START_RX"),
	STOP_TX_CMD("STOP_TX"),
	STOP_RECEIVER_TEST_CMD("STOP_RX"),
	DT_ACI_CMD("ACI_CMD"),
	RESET_HW_CMD("HCI_RESET"),
	GET_ACI_DETAILS_CMD("GET_ACICMD_DETAILS"),
	CHECK_ACI_DETAILS_CMD("CHECK_ACICMD_DETAILS"),
	GET_OTA_DEVICES_CMD("SCAN_OTA_DEVICES"),
	CONFIGURE_OTA_DEVICE_CMD("CONFIGURE_OTA_DEVICE"),
	FLASH_OTA_DEVICE_CMD("FLASH_OTA_DEVICE"),
	BEACON_ONLINE_CONFIG_CMD("CONFIGURE_ONLINE_BEACON"),
	BEACON_OFFLINE_CONFIG_CMD("CONFIGURE_OFFLINE_BEACON"),
	GET_RSSI_CMD("GET_RSSI"),
	START_RX_RSSI_CMD("START_RX_RSSI"),
	STOP_RX_RSSI_CMD("STOP_RX_RSSI"),
	THREAD_CMD_LINE("SEND_CMD_LINE"),

	START_TX_802154_CMD("START_TX_802154"),
	START_TX_802154_CMD_CONTINUOUS("START_TX_802154_CONTINUOUS"),
	START_RX_802154_CMD("START_RX_802154"),
	STOP_TX_802154_CMD("STOP_TX_802154"),
	STOP_RX_802154_CMD("STOP_RX_802154"),
	GET_OT_CMD_LIST("GET_CMD_LIST"),
	GET_OT_CMD_PARAM("GET_CMD_PARAM"),
	ADVERTISING_ENABLE("ADVERTISING_ENABLE"),
	ADVERTISING_INIT_DEVICE("ADVERTISING_INIT_DEVICE"),
	ADVERTISING_SETUP("ADVERTISING_SETUP"),
	STOP_SCAN_CMD("STOP_SCAN"),
	PEER_CONNECT_CMD("PEER_CONNECT"),
	PEER_DISCONNECT_CMD("PEER_DISCONNECT"),
	PEER_READ_CMD("PEER_READ"),
	PEER_WRITE_CMD("PEER_WRITE"),
	PEER_NOTIFY_CMD("PEER_NOTIFY"),
	START_ADV_802154_CMD("CMD_NAME_START_ADV_802154"),

	EXPLORER_CMD("EXPLORER"),
	PANID_CONFIG_CMD("PANID_CONFIG"),
	CHANNEL_CONFIG_CMD("CHANNEL_CONFIG"),
	GET_LQI_802154_CMD("GET_LQI"),
	GET_ED_802154_CMD("GET_ED"),
	GET_CCA_802154_CMD("GET_CCA"),
	START_TX_802154_CMD_CONTINUOUS_WAVE("START_TX_802154_CONTINUOUS_WAVE"),
	START_SNIFFER_CMD("START_SNIFFER");

	/**
	 * Command string compared by getEnum and returned by toString; it differs from name() for most
	 * constants.
	 */
	private final String cmdName;

	/**
	 * Constructor with the string of the name command.
	 * @param name the command name.
	 */
	CommandType(String name){
		this.cmdName = name;
	}

	/**
	 * Linear search over the command strings: "START_RX" gives START_RECEIVER_TEST_CMD, while
	 * "START_RECEIVER_TEST_CMD" or null gives DEFAULT because no command string equals it.
	 */
	public static CommandType getEnum(String name){
		for(CommandType cmd : CommandType.values()){
			if(cmd.toString().equals(name))
				return cmd;
		}
		return DEFAULT;
	}

	/**
	 * Replaces Enum's default, so printing a constant shows its command string; valueOf and name()
	 * still use the constant name.
	 */
	@Override
	public String toString(){
		return this.cmdName;
	}
}
