package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciIOStream;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ItfAciDataStream;
import com.st.mtt.bletoolrfplugin.dtcmd.DtCmdAciAbstract;
import com.st.mtt.uart.ITFIOStream;
import com.st.mtt.uart.IOStreamResponse;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.GenericFunctions;
import com.st.mtt.uart.UART;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the ACI devices, one per open serial port (at most one DUT and one TESTER): the UART, its
 * framing stream, the command in progress, which gets every packet received on the port, and the
 * commands given meanwhile, which start one after the other once it has ended. The
 * BLE stack version saved for a port (or, until then, for the default entry "") decodes its
 * packets.
 */
public final class AciDeviceMaster implements ConstantsDef {
	private static final Logger LOGGER = LogManager.getLogger(AciDeviceMaster.class.getName());

	private static final AciDeviceMaster INSTANCE = new AciDeviceMaster();

	private final Map<String, AciDevice> devices = new ConcurrentHashMap<>();
	private final Map<String, Version> versions = new ConcurrentHashMap<>();

	/**
	 * The device on one port. Packets received while no command is in progress are only logged;
	 * notifications, indications and disconnections also go to their streams.
	 */
	private final class AciDevice implements ITFIOStream {
		private final String comPort;
		private final String role;
		private final UART uart;
		private final AciIOStream stream;
		private final ItfAciDataStream dataStreamItf;
		private volatile DtCmdAciAbstract dtCmdInProgress;
		private final Queue<DtCmdAciAbstract> dtCmdsWaiting = new LinkedList<>();

		AciDevice(String comPort, String role, UART uart, ItfAciDataStream dataStreamItf) {
			this.comPort = comPort;
			this.role = role;
			this.uart = uart;
			this.dataStreamItf = dataStreamItf;
			this.stream = new AciIOStream(uart, IOSTREAM_BUFFER_SIZE);
			this.stream.setIOStreamClient(this);
		}

		@Override
		public void sendToClient(IOStreamResponse response) {
			byte[] raw = response.getRaw();
			if (raw.length < 3 || !AciIOStream.isEventPacket(raw[0])) {
				LOGGER.warn(comPort + ": packet dropped, not an event (" + raw.length + " bytes)");
				return;
			}
			try {
				AciResp aciResp = new AciResp(raw, getVersion(comPort));
				DtCmdAciAbstract dtCmd = dtCmdInProgress;
				if (dtCmd != null) {
					dtCmd.aciRespReceived(aciResp);
				} else if (dataStreamItf != null) {
					dataStreamItf.feedAciLogDataStream(comPort, AciRespManager.getEventCodeName(aciResp), aciResp);
				}
				if (dataStreamItf != null) {
					feedPeerDataStreams(aciResp);
				}
			} catch (RuntimeException e) {
				LOGGER.error(comPort + ": received packet not handled", e);
			}
		}

		/**
		 * A notification or indication goes to GATT_ATTRIBUTE_VALUE, a disconnection to
		 * PEER_DISCONNECTION, whether a command is in progress or not.
		 */
		private void feedPeerDataStreams(AciResp aciResp) {
			String ecode = AciRespManager.getEcodeValue(aciResp);
			DTDataStream ds;
			if (ACI_GATT_NOTFICATION_EVENT.equals(ecode) || ACI_GATT_INDICATION_EVENT.equals(ecode)) {
				ds = dataStreamItf.getDataStream(DATASTREAM_GATT_ATTRIBUTE_VALUE);
				ds.setValue(DS_ITEM_ATTRIBUTE_HANDLE, GenericFunctions.convertRawToString(
						AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_ATTRIBUTE_HANDLE)));
				ds.setValue(DS_ITEM_ATTRIBUTE_VALUE, GenericFunctions.convertRawToString(
						AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_ATTRIBUTE_VALUE)));
			} else if (EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT.getLiteral()
					.equals(AciRespManager.getEventCodeName(aciResp))) {
				ds = dataStreamItf.getDataStream(DATASTREAM_PEER_DISCONNECTION);
				ds.setValue(ACICMD_PARAM_EVENT_CONNECTION_HANDLE, AciRespManager.getConnectionHandleValue(aciResp));
			} else {
				return;
			}
			ds.confirmItemChanges();
		}
	}

	private AciDeviceMaster() {
	}

	public static AciDeviceMaster getAciDeviceMaster() {
		return INSTANCE;
	}

	/**
	 * Opens the serial port of a device with its role (DUT or TESTER).
	 *
	 * @param dataStreamItf publishes the packets received while no command is in progress
	 * @return "" once open (or already open), else the error text
	 */
	public synchronized String openDevice(String comPort, String role, ItfAciDataStream dataStreamItf) {
		if (devices.containsKey(comPort)) {
			return "";
		}
		for (AciDevice device : devices.values()) {
			if (device.role.equals(role)) {
				return CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE;
			}
		}
		UART uart = new UART(comPort);
		if (!uart.isOpened()) {
			return CMD_ERROR_OPEN_PORT_COM_FAILED;
		}
		devices.put(comPort, new AciDevice(comPort, role, uart, dataStreamItf));
		LOGGER.info(role + " device opened on " + comPort);
		return "";
	}

	/**
	 * @return false when the port is not open or does not close
	 */
	public synchronized boolean closeDevice(String comPort) {
		AciDevice device = devices.remove(comPort);
		versions.remove(comPort);
		return device != null && device.uart.closeComPort();
	}

	public boolean isOpened(String comPort) {
		return devices.containsKey(comPort);
	}

	/**
	 * Saves the BLE stack version of the device on comPort ("" for the default entry).
	 */
	public void saveDeviceInformation(String versionHex, String comPort, Version version) {
		LOGGER.info("Device on [" + comPort + "]: version " + versionHex + ", " + version);
		versions.put(comPort, version);
	}

	/**
	 * @return the version saved for the port, else the default entry's, else UNKNOWN
	 */
	public Version getVersion(String comPort) {
		return versions.getOrDefault(comPort, versions.getOrDefault("", Version.UNKNOWN));
	}

	/**
	 * Starts dtCmd on its port, or, while another command is in progress there, once the commands
	 * given before it have ended.
	 *
	 * @return false when the port is not open
	 */
	public boolean startDtCmd(String comPort, DtCmdAciAbstract dtCmd) {
		AciDevice device = devices.get(comPort);
		if (device == null) {
			return false;
		}
		synchronized (device) {
			if (device.dtCmdInProgress != null) {
				device.dtCmdsWaiting.add(dtCmd);
				return true;
			}
			device.dtCmdInProgress = dtCmd;
		}
		dtCmd.start();
		return true;
	}

	/**
	 * Ends the command in progress on the port, if it is still dtCmd, and starts the next one given.
	 */
	public void endDtCmd(String comPort, DtCmdAciAbstract dtCmd) {
		AciDevice device = devices.get(comPort);
		if (device == null) {
			return;
		}
		DtCmdAciAbstract next;
		synchronized (device) {
			if (device.dtCmdInProgress != dtCmd) {
				return;
			}
			next = device.dtCmdsWaiting.poll();
			device.dtCmdInProgress = next;
		}
		if (next != null) {
			next.start();
		}
	}

	/**
	 * Writes one command to the device of the port.
	 *
	 * @return false when the port is not open or the write is interrupted
	 */
	public boolean sendAciCmd(String comPort, AciCmd aciCmd) {
		AciDevice device = devices.get(comPort);
		if (device == null) {
			return false;
		}
		try {
			device.stream.inputStream(aciCmd.getRawValue());
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
