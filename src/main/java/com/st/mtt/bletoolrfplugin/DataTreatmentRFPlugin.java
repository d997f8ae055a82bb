/*
 * Builds the plugin's catalogue once, in the constructor: each command is registered with text
 * parameters next to a handler template, and each data stream starts empty. dtSendCommand looks
 * the handler up by command id, runs a fresh copy of it bound to this plugin, and leaves the
 * answer to that copy. The copies report back through the two feed methods, which fill the ACI_LOG
 * and AVAILABLE_ACICMDS streams and then publish them. The ACI log counter is the only state that
 * changes after construction, and only the synchronized feed method touches it.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciCmd;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciGetVersions;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvEnable;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvInitDevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAdvSetup;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdCheckAciCmdDetails;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdCloseComPort;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOfflineBeacon;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOnlineBeacon;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdConfigureOtaDevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdFlashOtaDevice;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdGetAciCmdDetails;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdGetComPorts;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdGetRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdHciReset;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdOpenComPort;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerConnect;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerDisconnect;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerNotify;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerRead;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdPeerWrite;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdScanOtaDevices;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartRx;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartRxRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartTone;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStartTx;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopRx;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopRxRssi;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopScan;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopTone;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdStopTx;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfDtCmd;
import com.st.mtt.datatreatmentapi.DataTreatmentPlugin;
import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BLE plugin ("BLE_PI"): drives the ACI devices (one DUT and one TESTER) through the device
 * master. It publishes every BLE command and data stream; each command runs through a new copy of
 * its handler, which answers through the command's result once the device has answered. A command
 * it publishes without a handler ends with an error.
 */
public class DataTreatmentRFPlugin implements DataTreatmentPlugin, ItfAciDataStream, ConstantsDef {

	/**
	 * Shared by every instance; each message names the plugin through pluginName.
	 */
	private static final Logger LOGGER = LogManager.getLogger(DataTreatmentRFPlugin.class.getName());

	/**
	 * Stamped on every command that addCommand registers and put in front of the log messages of
	 * dtSendCommand.
	 */
	private final String pluginName;
	/**
	 * A LinkedHashMap keeps the order of registration, so dtGetAvailableCommands lists commands in
	 * the order the constructor adds them; a repeated id would replace the earlier command but
	 * keep its place.
	 */
	private final Map<String, DTCommand> availableCommands = new LinkedHashMap<>();
	/**
	 * Filled once by the constructor and read by id through getDataStream; insertion order gives
	 * the order of dtGetAvailableDataStreams.
	 */
	private final Map<String, DTDataStream> availableDataStreams = new LinkedHashMap<>();
	/**
	 * Handler of each command id; a new copy of it runs each command.
	 */
	private final Map<String, ItfDtCmd> handlers = new HashMap<>();
	/**
	 * Number of ACI log updates sent so far; it is pre-incremented, so the first update carries 1.
	 */
	private int aciLogNumber = 0;

	/**
	 * The handlers passed here are only templates that dtSendCommand copies, never run themselves.
	 * Every command lists CMD_PARAMETER_COM_PORT first, so its port is parameter 0.
	 */
	public DataTreatmentRFPlugin(String pluginName) {
		LOGGER.trace(LOG_BEGIN);
		this.pluginName = pluginName;
		// The order of these calls is the order in which the commands are listed to callers.
		addCommand(CMD_NAME_GET_COM_PORTS, CMD_HELP_GET_COM_PORTS, new DtCmdGetComPorts(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_OPEN_COM_PORT, CMD_HELP_OPEN_COM_PORT, new DtCmdOpenComPort(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_RF_MODE, CMD_PARAMETER_DEVICE_ROLE);
		addCommand(CMD_NAME_CLOSE_COM_PORT, CMD_HELP_CLOSE_COM_PORT, new DtCmdCloseComPort(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_GET_VERSIONS, CMD_HELP_GET_VERSIONS, new DtCmdAciGetVersions(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_START_TONE, CMD_HELP_START_TONE, new DtCmdStartTone(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_PA_LEVEL, CMD_PARAMETER_CHANNEL_ID);
		addCommand(CMD_NAME_STOP_TONE, CMD_HELP_STOP_TONE, new DtCmdStopTone(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_START_TX, CMD_HELP_START_TX, new DtCmdStartTx(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_PA_LEVEL, CMD_PARAMETER_TX_CHANNEL, CMD_PARAMETER_LENGTH_OF_TEST_DATA,
				CMD_PARAMETER_PACKET_PAYLOAD, CMD_PARAMETER_PHY);
		addCommand(CMD_NAME_START_RX, CMD_HELP_START_RX, new DtCmdStartRx(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_RX_CHANNEL, CMD_PARAMETER_PHY, CMD_PARAMETER_MODULATION_INDEX);
		addCommand(CMD_NAME_STOP_TX, CMD_HELP_STOP_TX, new DtCmdStopTx(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_STOP_RX, CMD_HELP_STOP_RX, new DtCmdStopRx(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_ACI_CMD, CMD_HELP_ACICMD, new DtCmdAciCmd(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_ACICMD_NAME, CMD_PARAMETER_ACICMD_PARAMETERS, CMD_PARAMETER_ACICMD_ADJUST_PARAMS);
		addCommand(CMD_NAME_HW_RESET_CMD, CMD_HELP_HW_RESET, new DtCmdHciReset(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_GET_ACICMD_DETAILS, CMD_HELP_GET_ACICMD_DETAILS, new DtCmdGetAciCmdDetails(),
				CMD_PARAMETER_COM_PORT, CMD_PARAMETER_ACICMD_NAME);
		addCommand(CMD_NAME_CHECK_ACICMD_DETAILS, CMD_HELP_CHECK_ACICMD_DETAILS, new DtCmdCheckAciCmdDetails(),
				CMD_PARAMETER_COM_PORT, CMD_PARAMETER_ACICMD_NAME, CMD_PARAMETER_ACICMD_PARAMETERS);
		addCommand(CMD_NAME_STOP_SCAN, CMD_HELP_STOP_SCAN, new DtCmdStopScan(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_SCAN_OTA_DEVICES, CMD_HELP_SCAN_OTA_DEVICES, new DtCmdScanOtaDevices(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_HAL_WCD_ROLE, CMD_PARAMETER_PA_LEVEL, CMD_PARAMETER_GAP_ROLE, CMD_PARAMETER_DEVICE_NAME,
				CMD_PARAMETER_SCAN_INTERVAL, CMD_PARAMETER_SCAN_WINDOW, CMD_PARAMETER_ADDRESS_TYPE,
				CMD_PARAMETER_FILTER_DUPLICATES, CMD_PARAMETER_OTA_SCAN_MODE);
		addCommand(CMD_NAME_CONFIGURE_OTA_DEVICE, CMD_HELP_CONFIGURE_OTA_DEVICE, new DtCmdConfigureOtaDevice(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_DEVICE_NAME, CMD_PARAMETER_FILE_NAME, CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS);
		addCommand(CMD_NAME_FLASH_OTA_DEVICE, CMD_HELP_FLASH_OTA_DEVICE, new DtCmdFlashOtaDevice(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_DEVICE_NAME, CMD_PARAMETER_FILE_NAME, CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS,
				CMD_PARAMETER_OTA_TARGET_CPU);
		addCommand(CMD_NAME_CONFIGURE_ONLINE_BEACON, CMD_HELP_CONFIGURE_ONLINE_BEACON, new DtCmdConfigureOnlineBeacon(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_DEVICE_OWN_ADDRESS, CMD_PARAMETER_OWN_ADDRESS_TYPE, CMD_PARAMETER_PA_LEVEL,
				CMD_PARAMETER_BEACON_DATA);
		addCommand(CMD_NAME_CONFIGURE_OFFLINE_BEACON, CMD_HELP_CONFIGURE_OFFLINE_BEACON, new DtCmdConfigureOfflineBeacon(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_DEVICE_OWN_ADDRESS, CMD_PARAMETER_OWN_ADDRESS_TYPE, CMD_PARAMETER_PA_LEVEL,
				CMD_PARAMETER_BEACON_DATA, CMD_PARAMETER_FILE_NAME, CMD_PARAMETER_BEACON_EXTENSION);
		addCommand(CMD_NAME_GET_RSSI, CMD_HELP_GET_RSSI, new DtCmdGetRssi(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_START_RX_FOR_RSSI, CMD_HELP_START_RX_FOR_RSSI, new DtCmdStartRxRssi(),
				CMD_PARAMETER_COM_PORT, CMD_PARAMETER_RX_CHANNEL);
		addCommand(CMD_NAME_STOP_RX_FOR_RSSI, CMD_HELP_STOP_RX_FOR_RSSI, new DtCmdStopRxRssi(), CMD_PARAMETER_COM_PORT);
		addCommand(CMD_NAME_ADV_ENABLE, CMD_HELP_ADV_ENABLE, new DtCmdAdvEnable(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_ENABLE_ADVERTISE);
		addCommand(CMD_NAME_ADV_INIT_DEVICE, CMD_HELP_ADV_INIT_DEVICE, new DtCmdAdvInitDevice(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_PA_LEVEL, CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS, CMD_PARAMETER_DEVICE_ROLE,
				CMD_PARAMETER_SERVICE_HANDLE, CMD_PARAMETER_DEV_NAME_CHAR_HANDLE, CMD_PARAMETER_VAL_OFFSET,
				CMD_PARAMETER_LOCAL_NAME_LENGTH, CMD_PARAMETER_LOCAL_NAME);
		addCommand(CMD_NAME_ADV_SETUP, CMD_HELP_ADV_SETUP, new DtCmdAdvSetup(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_ADV_EVENT_TYPE, CMD_PARAMETER_ADV_INTERVAL_MIN, CMD_PARAMETER_ADV_INTERVAL_MAX,
				CMD_PARAMETER_OWN_ADDRESS_TYPE, CMD_PARAMETER_ADV_FILTER_POLICY, CMD_PARAMETER_LOCAL_NAME_LENGTH,
				CMD_PARAMETER_LOCAL_NAME, CMD_PARAMETER_SERVICE_UUID_LENGTH, CMD_PARAMETER_SERVICE_UUID_LIST,
				CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN, CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX, CMD_PARAMETER_ADV_DATA,
				CMD_PARAMETER_ADVERTISING_CHANNEL_MAP, CMD_PARAMETER_PEER_ADDRESS_TYPE, CMD_PARAMETER_PEER_ADDRESS);
		addCommand(CMD_NAME_PEER_CONNECT, CMD_HELP_PEER_CONNECT, new DtCmdPeerConnect(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_PEER_ADDRESS);
		addCommand(CMD_NAME_PEER_DISCONNECT, CMD_HELP_PEER_DISCONNECT, new DtCmdPeerDisconnect(), CMD_PARAMETER_COM_PORT,
				CMD_PARAMETER_PEER_ADDRESS);
		addCommand(CMD_NAME_PEER_READ, CMD_HELP_PEER_READ, new DtCmdPeerRead(), CMD_PARAMETER_COM_PORT, CMD_PARAMETER_PEER_ADDRESS,
				CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE);
		addCommand(CMD_NAME_PEER_WRITE, CMD_HELP_PEER_WRITE, new DtCmdPeerWrite(), CMD_PARAMETER_COM_PORT, CMD_PARAMETER_PEER_ADDRESS,
				CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE, CMD_PARAMETER_PEER_CHARACTERISTIC_DATA);
		addCommand(CMD_NAME_PEER_NOTIFY, CMD_HELP_PEER_NOTIFY, new DtCmdPeerNotify(), CMD_PARAMETER_COM_PORT, CMD_PARAMETER_PEER_ADDRESS,
				CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE, CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG);
		// These streams have no handler of their own; ACI_LOG and AVAILABLE_ACICMDS are filled by
		// the feed methods below, and any of them can be fetched by id through getDataStream.
		for (String id : new String[] { DATASTREAM_AVAILABLE_COM_PORTS, DATASTREAM_ACI_LOG,
				DATASTREAM_AVAILABLE_ACICMDS, DATASTREAM_ACICMD_DETAILS, DATASTREAM_SCAN_SERVICES,
				DATASTREAM_OTA_FLASH_PROGRESS, DATASTREAM_GATT_ATTRIBUTE_VALUE, DATASTREAM_PEER_DISCONNECTION }) {
			availableDataStreams.put(id, new DTDataStream(id));
		}
		LOGGER.trace(LOG_END);
	}

	/**
	 * Publishes a command with its text parameters; handler null: published, not run yet.
	 */
	private void addCommand(String id, String help, ItfDtCmd handler, String... parameterNames) {
		// Every parameter is declared as TEXT with an empty default, whatever it holds, so reading
		// its content is up to the handler; for example, the open-port command gets three such
		// parameters.
		ArrayList<DTCmdParameter> parameters = new ArrayList<>();
		for (String name : parameterNames) {
			parameters.add(new DTCmdParameter(name, DTCmdParameter.Type.TEXT, ""));
		}
		// The result is declared as TEXT too, and the plugin name lets a caller route the command
		// back here.
		DTCommand cmd = new DTCommand(id, help, DTCommand.ResultType.TEXT, parameters);
		cmd.setPluginName(pluginName);
		availableCommands.put(id, cmd);
		if (handler != null) {
			handlers.put(id, handler);
		}
	}

	/**
	 * Fixed at construction.
	 */
	@Override
	public String getPluginName() {
		return pluginName;
	}

	@Override
	public List<DTCommand> dtGetAvailableCommands() {
		// A new list each call, so a caller that adds or removes entries does not change the
		// registry; the DTCommand objects in it are the registered ones, not copies.
		return new ArrayList<>(availableCommands.values());
	}

	@Override
	public List<DTDataStream> dtGetAvailableDataStreams() {
		// Same as for commands: a new list that holds the registered streams.
		return new ArrayList<>(availableDataStreams.values());
	}

	@Override
	public void dtSendCommand(DTCommand cmd) {
		// The command id picks the handler; an id that was never registered, or registered without
		// a handler, finds none.
		LOGGER.info(pluginName + " runs " + cmd.getId());
		ItfDtCmd handler = handlers.get(cmd.getId());
		if (handler == null) {
			LOGGER.error(pluginName + " has no handler for " + cmd.getId());
			// The caller learns of the failure only through the command's error, as nothing is
			// thrown.
			cmd.setError(CMD_ERROR_WRONG_COMMAND);
			return;
		}
		// Each run gets the object newCopy returns, and the stored template is handed out to no
		// caller. The data-stream interface is set before initDtCmd, so it is in place when the
		// command starts.
		ItfDtCmd dtCmd = handler.newCopy();
		dtCmd.setDataStreamItf(this);
		dtCmd.initDtCmd(cmd);
	}

	@Override
	public DTDataStream getDataStream(String id) {
		// Gives null for an id the constructor did not register; the feed methods only ask for
		// registered ids.
		return availableDataStreams.get(id);
	}

	/**
	 * One ACI_LOGS update: Number, Time, Type, Raw, COM PORT, then Parameter, Value, Literal and
	 * Info of each element of the packet ("P&lt;i&gt;_" items; values as "0x" hex text).
	 */
	@Override
	public synchronized void feedAciLogDataStream(String comPort, String typeToDisplay, AciResp aciResp) {
		// Clearing first matters because the number of element items varies: after a 3-element
		// packet, a 1-element packet would otherwise still show the items of elements 1 and 2.
		DTDataStream ds = getDataStream(DATASTREAM_ACI_LOG);
		ds.clearItems();
		// The counter goes up before it is written, so numbering starts at 1; synchronized keeps
		// two ports logging at once from taking the same number.
		ds.setValue(DATASTREAM_ITEM_ACI_LOG_NUMBER, Integer.toString(++aciLogNumber));
		// Local wall-clock time with milliseconds, for example 14:03:07.250; the format object is
		// built on each call.
		ds.setValue(DATASTREAM_ITEM_ACI_LOG_TIME_STRING, new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
		ds.setValue(DATASTREAM_ITEM_ACI_LOG_TYPE_STRING, typeToDisplay);
		// The raw packet is turned into text once, for the Raw column.
		ds.setValue(DATASTREAM_ITEM_ACI_LOG_RAW_STRING, GenericFunctions.convertRawToString(aciResp.getRaw()));
		ds.setValue(DATASTREAM_ITEM_ACI_LOG_COM_PORT, comPort);
		int i = 0;
		// Elements are numbered from 0 in packet order, so a 2-element packet gets items with
		// index 0 and 1, each with Parameter, Value, Literal and Info.
		for (AciRespElement element : aciResp.getAciPacketResp()) {
			String prefix = DATASTREAM_ITEM_ACI_LOG_PARAM_PREFIX + i++ + "_";
			ds.setValue(prefix + DATASTREAM_ITEM_ACI_LOG_PARAMETER_STRING, element.getParameters());
			// Only the value is converted from raw bytes; parameter name, literal and info are
			// copied as the element gives them.
			ds.setValue(prefix + DATASTREAM_ITEM_ACI_LOG_VALUE_STRING, GenericFunctions.convertRawToString(element.getValue()));
			ds.setValue(prefix + DATASTREAM_ITEM_ACI_LOG_LITERAL_STRING, element.getLiteral());
			ds.setValue(prefix + DATASTREAM_ITEM_ACI_LOG_INFO_STRING, element.getInfo());
		}
		// Nothing is sent to listeners until this call, so they see the whole packet at once and
		// never half of it.
		ds.confirmItemChanges();
	}

	/**
	 * AVAILABLE_ACICMDS item "ACI commands name": "&lt;port&gt;;&lt;name&gt;;&lt;name&gt;;...".
	 */
	@Override
	public void dtFeedAvailAciCmdsDataStream(String comPort, Version version) {
		// The port comes first so a listener can tell which device the list belongs to; a version
		// with no commands gives the port alone.
		StringBuilder names = new StringBuilder(comPort);
		// The list comes back as plain objects, and each one is cast to EAciCmd to read its name.
		for (Object cmd : EAciCmd.getListOfAvailableCmd(version)) {
			names.append(CMD_PARAMETER_ACICMD_SEPARATOR).append(((EAciCmd) cmd).getName());
		}
		DTDataStream ds = getDataStream(DATASTREAM_AVAILABLE_ACICMDS);
		// A single item that is overwritten each time; unlike the log stream, it is not cleared
		// first.
		ds.setValue(DATASTREAM_ITEM_AVAILABLE_ACICMDS_STRING, names.toString());
		ds.confirmItemChanges();
	}
}
