package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriterNoResp;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceWaitIndicate;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FLASH_OTA_DEVICE: loads "File Name" into the OTA loader at "ASCII Name of the device (in hexa)"
 * (its address): its profile gives the OTA characteristics; once connected, the end indication
 * is subscribed, the base address characteristic gets the target (0x01 Ota_CPU1, 0x02 Ota_CPU2)
 * and Ota_Flash_Base_Address, the raw data characteristic the image in chunks written without
 * response (each chunk's percentage of the image on OTA_FLASH_PROGRESS), the base address
 * characteristic the end (0x03, image size); the loader's indication, confirmed, ends it.
 */
public class DtCmdFlashOtaDevice extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdFlashOtaDevice.class.getName());

	static final byte LOAD_CPU1 = 0x01;
	static final byte LOAD_CPU2 = 0x02;
	static final byte LOAD_END = 0x03;
	/**
	 * Bytes of one raw data write: the attribute value a default ATT MTU (23) carries.
	 */
	static final int CHUNK_SIZE = 20;
	private static final String ENABLE_INDICATION = "0x0002";

	private PeerDeviceBuilder builder;
	private PeerDevice peerDevice;
	private byte[] image;
	private int baseAddress;
	private int step;
	private int sent;
	private int progress = -1;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdFlashOtaDevice();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		try {
			image = Files.readAllBytes(Paths.get(getParameter(CMD_PARAMETER_FILE_NAME)));
			baseAddress = Long.decode(getParameter(CMD_PARAMETER_OTA_FLASH_BASE_ADDRESS)).intValue();
		} catch (IOException | RuntimeException e) {
			LOGGER.error("No image to flash: " + e.getMessage());
			errorCode = CMD_ERROR_WRONG_FILE;
		}
		PeerDevice loader = PeerDeviceCache.getInstance().getDevice(getParameter(CMD_PARAMETER_DEVICE_NAME));
		if (loader == null) {
			errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
		} else {
			builder = new PeerDeviceBuilder(loader.getAddress(), loader.getAddressType(), "", this);
		}
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		if (status == null) {
			return builder;
		}
		GATTProfile profile = builder.getPeerDevice().getProfile();
		if (peerDevice == null) {
			peerDevice = builder.getPeerDevice();
			if (!builder.isOtaServices() || profile.getMyCharacteristicValueHandle(OTA_RAW_DATA_UUID).isEmpty()) {
				errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
				return null;
			}
			return new PeerDeviceConnect(peerDevice, this);
		}
		switch (step) {
		case 0:
			step++;
			return new PeerDeviceCharWriter(peerDevice, profile.getMyCharacteristicCCCDHandle(OTA_INDICATE_UUID), 2,
					ENABLE_INDICATION, this);
		case 1:
			step++;
			return writeBaseAddress(OTA_TARGET_CPU2.equals(getParameter(CMD_PARAMETER_OTA_TARGET_CPU)) ? LOAD_CPU2 : LOAD_CPU1,
					baseAddress);
		case 2:
			// the chunk written before is done
			if (sent > 0) {
				publishProgress(sent);
			}
			if (sent < image.length) {
				byte[] chunk = Arrays.copyOfRange(image, sent, Math.min(image.length, sent + CHUNK_SIZE));
				sent += chunk.length;
				return new PeerDeviceCharWriterNoResp(peerDevice, profile.getMyCharacteristicValueHandle(OTA_RAW_DATA_UUID),
						chunk.length, chunk, this);
			}
			step++;
			return writeBaseAddress(LOAD_END, image.length);
		case 3:
			step++;
			return new PeerDeviceWaitIndicate(peerDevice, this);
		default:
			return null;
		}
	}

	private PeerDeviceActionItf writeBaseAddress(byte action, int value) {
		byte[] param = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put(action).putInt(value).array();
		return new PeerDeviceCharWriter(peerDevice,
				builder.getPeerDevice().getProfile().getMyCharacteristicValueHandle(OTA_BASE_ADDRESS_UUID), 5, param, this);
	}

	private void publishProgress(int bytes) {
		int percent = bytes * 100 / image.length;
		if (percent != progress) {
			progress = percent;
			DTDataStream ds = dataStreamItf.getDataStream(DATASTREAM_OTA_FLASH_PROGRESS);
			ds.setValue(DSITEM_OTAFLASHPROGRESS, Integer.toString(percent));
			ds.confirmItemChanges();
		}
	}
}
