package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SCAN_OTA_DEVICES: sets the device up as a central (role HAL_WCD_Role, PA_LEVEL in decimal,
 * GAP_Role, its name "ASCII Name of the device (in hexa)"), then runs a general discovery. Each
 * device reported goes to the cache (address, address type, advertising data) and, as
 * "address - label", to SCAN_SERVICES: every one ("All"), those whose manufacturer data show an
 * OTA loader or the OTA reboot feature ("Adv"), or, once the discovery ends, those connectable
 * whose profile holds the OTA service or reboot request characteristic ("Profile").
 */
public class DtCmdScanOtaDevices extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdScanOtaDevices.class.getName());

	static final String GENERAL_DISCOVERY_PROC = "0x02";
	private static final int AD_TYPE_SHORT_NAME = 0x08;
	private static final int AD_TYPE_COMPLETE_NAME = 0x09;
	private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;

	private AciCmd gapInit;
	private AciCmd discovery;
	private final Map<String, PeerDevice> connectable = new LinkedHashMap<>();
	private final Map<String, String> labels = new LinkedHashMap<>();
	private PeerDeviceBuilder builder;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdScanOtaDevices();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		try {
			aciCmds.add(getAciCmd("ACI_HAL_WRITE_CONFIG_DATA", "0x2D;0x01;" + getParameter(CMD_PARAMETER_HAL_WCD_ROLE)));
			aciCmds.add(getAciCmd("ACI_HAL_SET_TX_POWER_LEVEL",
					"0x01;" + Integer.toHexString(Integer.parseInt(getParameter(CMD_PARAMETER_PA_LEVEL)))));
		} catch (NumberFormatException e) {
			errorCode = CMD_ERROR_WRONG_PARAMETER;
		}
		aciCmds.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
		String name = GenericFunctions.remove0x(getParameter(CMD_PARAMETER_DEVICE_NAME));
		gapInit = getAciCmd("ACI_GAP_INIT", getParameter(CMD_PARAMETER_GAP_ROLE) + String.format(";0x00;0x%02X", name.length() / 2));
		aciCmds.add(gapInit);
		discovery = getAciCmd("ACI_GAP_START_GENERAL_DISCOVERY_PROC", String.join(CMD_PARAMETER_ACICMD_SEPARATOR,
				getParameter(CMD_PARAMETER_SCAN_INTERVAL), getParameter(CMD_PARAMETER_SCAN_WINDOW),
				getParameter(CMD_PARAMETER_ADDRESS_TYPE), getParameter(CMD_PARAMETER_FILTER_DUPLICATES)));
		aciCmds.add(discovery);
		return aciCmds;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		if (peerAction != null) {
			return super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		}
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		if (originAciCmd == gapInit && !waitMore && errorCode.isEmpty()) {
			// the device name goes to the characteristic that GAP init gives
			String name = GenericFunctions.remove0x(getParameter(CMD_PARAMETER_DEVICE_NAME));
			aciCmdList.addFirst(getAciCmd("ACI_GATT_UPDATE_CHAR_VALUE", String.join(CMD_PARAMETER_ACICMD_SEPARATOR,
					GenericFunctions.convertRawToString(AciRespManager.getValue(aciResp, EHciCmdParameters.SERVICE_HANDLE.getName())),
					GenericFunctions.convertRawToString(AciRespManager.getValue(aciResp, EHciCmdParameters.DEV_NAME_CHAR_HANDLE.getName())),
					"0x00", String.format("0x%02X", name.length() / 2), name)));
		}
		if (originAciCmd == discovery && errorCode.isEmpty() && !AciRespManager.isDecodedCmd(aciResp)) {
			// the discovery: reports until the procedure completes
			if (isAdvertisingReport(aciResp)) {
				catchDevice(aciResp);
			} else if (ACI_GAP_PROC_COMPLETE_EVENT.equals(AciRespManager.getEcodeValue(aciResp))) {
				if (OTA_SCAN_MODE_PROFILE.equals(getParameter(CMD_PARAMETER_OTA_SCAN_MODE))) {
					// the profile of each connectable device, one after the other
					startPeerActions();
				}
				return false;
			}
			return true;
		}
		return waitMore;
	}

	private void catchDevice(AciResp aciResp) {
		PeerDevice device = getDevice(aciResp);
		byte[] data = getData(aciResp);
		labels.put(device.getAddress(), getLabel(data));
		PeerDeviceCache.getInstance().addDevice(device);
		byte[] eventType = AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_TYPE_NAME);
		// ADV_IND and ADV_DIRECT_IND are connectable
		if (eventType != null && (eventType[0] & 0xFF) <= 0x01) {
			connectable.put(device.getAddress(), device);
		}
		String mode = getParameter(CMD_PARAMETER_OTA_SCAN_MODE);
		if (OTA_SCAN_MODE_ALL.equals(mode) || (OTA_SCAN_MODE_ADV.equals(mode) && isOtaAdvertising(data))) {
			publish(device.getAddress());
		}
	}

	private void publish(String address) {
		DTDataStream ds = dataStreamItf.getDataStream(DATASTREAM_SCAN_SERVICES);
		ds.setValue(DSITEM_SCANSERV_DEVICE_ID, address + " - " + labels.get(address));
		ds.confirmItemChanges();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		if (builder != null && (builder.isOtaServices() || builder.isOtaCharacteristics())) {
			publish(builder.getPeerDevice().getAddress());
		}
		if (connectable.isEmpty()) {
			return null;
		}
		PeerDevice device = connectable.remove(connectable.keySet().iterator().next());
		builder = new PeerDeviceBuilder(device.getAddress(), device.getAddressType(), "", this);
		return builder;
	}

	static boolean isAdvertisingReport(AciResp aciResp) {
		return EHCIEventsLeMeta.HCI_LE_ADVERTISING_REPORT_EVENT.name().equals(AciRespManager.getSubEventCodeName(aciResp));
	}

	/**
	 * @return the device of an advertising report: address and type as hex text
	 */
	static PeerDevice getDevice(AciResp aciResp) {
		return new PeerDevice(
				GenericFunctions.convertRawToString(AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_ADDRESS_NAME)),
				GenericFunctions.convertRawToString(AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_ADDRESS_TYPE)),
				GenericFunctions.convertRawToString(getData(aciResp)));
	}

	/**
	 * @return the advertising data of a report, in the order sent
	 */
	static byte[] getData(AciResp aciResp) {
		byte[] value = AciRespManager.getValue(aciResp, ACICMD_PARAM_EVENT_DATA_NAME);
		byte[] data = new byte[(value == null) ? 0 : value.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = value[data.length - 1 - i];
		}
		return data;
	}

	/**
	 * @return the data of the first advertising structure of that type, null when there is none
	 */
	static byte[] getAdStructure(byte[] data, int type) {
		for (int i = 0; i + 1 < data.length && data[i] != 0; i += (data[i] & 0xFF) + 1) {
			if ((data[i + 1] & 0xFF) == type) {
				return Arrays.copyOfRange(data, i + 2, Math.min(data.length, i + 1 + (data[i] & 0xFF)));
			}
		}
		return null;
	}

	/**
	 * Manufacturer data: version, device id, features (4 bytes, most significant first).
	 *
	 * @return true for an OTA loader, or a device whose features offer the reboot into it
	 */
	static boolean isOtaAdvertising(byte[] data) {
		byte[] manufacturer = getAdStructure(data, AD_TYPE_MANUFACTURER_DATA);
		if (manufacturer == null || manufacturer.length < 6) {
			return false;
		}
		int features = (manufacturer[2] & 0xFF) << 24 | (manufacturer[3] & 0xFF) << 16 | (manufacturer[4] & 0xFF) << 8
				| (manufacturer[5] & 0xFF);
		return (manufacturer[1] & 0xFF) == ST_DEVICE_INFO_OTA_LOADER_ID || (features & ST_DEVICE_INFO_OTA_REBOOT_MASK) != 0;
	}

	/**
	 * @return true for the advertising data of an OTA loader
	 */
	static boolean isOtaLoader(byte[] data) {
		byte[] manufacturer = getAdStructure(data, AD_TYPE_MANUFACTURER_DATA);
		return manufacturer != null && manufacturer.length >= 2 && (manufacturer[1] & 0xFF) == ST_DEVICE_INFO_OTA_LOADER_ID;
	}

	/**
	 * @return the name of the device id of the manufacturer data, else the local name, else ""
	 */
	static String getLabel(byte[] data) {
		byte[] manufacturer = getAdStructure(data, AD_TYPE_MANUFACTURER_DATA);
		if (manufacturer != null && manufacturer.length >= 2) {
			String name = ST_DEVICE_NAME_TABLE.getDeviceName(manufacturer[1]);
			if (!name.isEmpty()) {
				return name;
			}
		}
		byte[] name = getAdStructure(data, AD_TYPE_COMPLETE_NAME);
		if (name == null) {
			name = getAdStructure(data, AD_TYPE_SHORT_NAME);
		}
		return (name == null) ? "" : new String(name, StandardCharsets.US_ASCII);
	}
}
