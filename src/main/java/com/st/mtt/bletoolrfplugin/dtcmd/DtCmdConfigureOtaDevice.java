/*
 * Reboots a scanned peer into its OTA loader and then finds that loader by scanning.
 * getAciCommands looks up the device, decodes the base address and prepares a PeerDeviceBuilder.
 * nextPeerAction then chains the builder, a connection and one write of the reboot request. After
 * that write, with no peer action left, sendACIResultToDTCmdObject waits for the peer's
 * disconnection, queues a general discovery, and keeps the first advertiser that reports as an OTA
 * loader. The fields peerDevice, rebootRequested, discovery and loader mark how far these phases
 * have gone.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CONFIGURE_OTA_DEVICE: asks the device at "ASCII Name of the device (in hexa)" (its address, as
 * the scan gave it) to reboot into its OTA loader: its profile gives the reboot request
 * characteristic, written with the mode (0x01, loader), Ota_Flash_Base_Address and the size of
 * "File Name". Once the device has dropped the link, a general discovery finds the loader; the
 * result is "address - name" of the loader.
 */
public class DtCmdConfigureOtaDevice extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOtaDevice.class.getName());

	static final byte REBOOT_TO_LOADER = 0x01;

	private PeerDeviceBuilder builder;
	private PeerDevice peerDevice;
	private boolean rebootRequested;
	private AciCmd discovery;
	private String loader;
	private int baseAddress;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdConfigureOtaDevice();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		PeerDevice scanned = PeerDeviceCache.getInstance().getDevice(getParameter(CMD_PARAMETER_DEVICE_NAME));
		try {
			// Long.decode accepts a "0x" prefix, and intValue keeps the low 32 bits: "0xFFFFFFFF"
			// decodes to 4294967295 and is stored as -1, with the same bits. A parse error sets
			// errorCode, so startPeerActions starts no action.
			baseAddress = Long.decode(getParameter(CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS)).intValue();
		} catch (NumberFormatException e) {
			errorCode = CMD_ERROR_WRONG_PARAMETER;
		}
		if (scanned == null) {
			errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
		} else {
			// The builder exists only when the cache knows the device; otherwise the error already
			// set keeps it from being used.
			builder = new PeerDeviceBuilder(scanned.getAddress(), scanned.getAddressType(), "", this);
		}
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		if (status == null) {
			return builder;
		}
		if (peerDevice == null) {
			// Runs once, after the builder ends; without the OTA characteristics in its profile,
			// the command ends with an error.
			peerDevice = builder.getPeerDevice();
			if (!builder.isOtaCharacteristics()) {
				errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
				return null;
			}
			return new PeerDeviceConnect(peerDevice, this);
		}
		if (!rebootRequested) {
			// The flag is set before the writer is returned, so the call after the write falls
			// through to null and the peer actions end.
			rebootRequested = true;
			// 9 bytes, little endian: mode, base address, image size. For base 0x08007000 and a
			// 1000-byte file this gives 01 00 70 00 08 E8 03 00 00.
			ByteBuffer request = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
			request.put(REBOOT_TO_LOADER).putInt(baseAddress)
					.putInt((int) new File(getParameter(CMD_PARAMETER_FILE_NAME)).length());
			return new PeerDeviceCharWriter(peerDevice,
					peerDevice.getProfile().getMyCharacteristicValueHandle(OTA_REBOOT_REQUEST_UUID), 9, request.array(), this);
		}
		return null;
	}

	/**
	 * Once the reboot is requested: the disconnection, then the discovery until it completes.
	 */
	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		// The base class handles each event first; this part runs only after the peer actions are
		// over, the reboot has been asked for, no error is set, and the event is not a decoded
		// command answer.
		if (peerAction != null || !rebootRequested || !errorCode.isEmpty() || AciRespManager.isDecodedCmd(aciResp)) {
			return waitMore;
		}
		if (discovery == null) {
			// Only a disconnection on this peer's own handle counts. The discovery goes onto
			// aciCmdList, and returning false, as SEND_NEXT_CMD does in the base class, moves on
			// to that queued command.
			if (EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT.getLiteral().equals(AciRespManager.getEventCodeName(aciResp))
					&& peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))) {
				peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
				discovery = getAciCmd("ACI_GAP_START_GENERAL_DISCOVERY_PROC", "0x07D0;0x07D0;0x01;0x01");
				aciCmdList.add(discovery);
				return false;
			}
			// Any other event keeps the command waiting for the disconnection.
			return true;
		}
		// Only the first loader report is kept. It is added to PeerDeviceCache, so a later lookup
		// by its address, as DtCmdFlashOtaDevice does, can find it.
		if (DtCmdScanOtaDevices.isAdvertisingReport(aciResp) && loader == null
				&& DtCmdScanOtaDevices.isOtaLoader(DtCmdScanOtaDevices.getData(aciResp))) {
			PeerDevice device = DtCmdScanOtaDevices.getDevice(aciResp);
			PeerDeviceCache.getInstance().addDevice(device);
			loader = device.getAddress() + " - " + DtCmdScanOtaDevices.getLabel(DtCmdScanOtaDevices.getData(aciResp));
		} else if (ACI_GAP_PROC_COMPLETE_EVENT.equals(AciRespManager.getEcodeValue(aciResp))) {
			// The procedure completes without a loader having been seen, so the command ends with
			// "not detected".
			if (loader == null) {
				errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
			}
			return false;
		}
		return true;
	}

	@Override
	public void setResult(String result) {
		// The argument is ignored: the result is always the loader text, and null if none was
		// found.
		dtCmdCurrent.setResult(loader);
	}
}
