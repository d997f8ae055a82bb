package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CONFIGURE_OFFLINE_BEACON: writes the configuration of an online beacon to "File Name" instead of
 * a device, for a beacon to read at its start: own address type (1 byte), own address (6 bytes,
 * least significant first), PA level (1), extension flag Beacon_Extension (1: the beacon adds its
 * extension frames), length of the beacon data (1), beacon data.
 */
public class DtCmdConfigureOfflineBeacon extends DtCmdConfigureOnlineBeacon {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOfflineBeacon.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdConfigureOfflineBeacon();
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace(LOG_BEGIN);
		dtCmdCurrent = currentDtCmd;
		try {
			ByteArrayOutputStream config = new ByteArrayOutputStream();
			config.write(GenericFunctions.getBytesFromHexadecimalString(getParameter(CMD_PARAMETER_OWN_ADDRESS_TYPE), 1));
			config.write(GenericFunctions.getBytesFromHexadecimalString(getParameter(CMD_PARAMETER_DEVICE_OWN_ADDRESS), 6));
			config.write(GenericFunctions.getBytesFromHexadecimalString(getParameter(CMD_PARAMETER_PA_LEVEL), 1));
			config.write(GenericFunctions.getBytesFromHexadecimalString(getParameter(CMD_PARAMETER_BEACON_EXTENSION), 1));
			String data = GenericFunctions.remove0x(getParameter(CMD_PARAMETER_BEACON_DATA));
			byte[] reversed = GenericFunctions.getBytesFromHexadecimalString(data, (data.length() + 1) / 2);
			config.write(reversed.length);
			for (int i = reversed.length - 1; i >= 0; i--) {
				config.write(reversed[i]);
			}
			Files.write(Paths.get(getParameter(CMD_PARAMETER_FILE_NAME)), config.toByteArray());
			setResult(CMD_RESULT_OK);
		} catch (IOException | RuntimeException e) {
			LOGGER.error("Beacon configuration not written: " + e.getMessage());
			sendError(CMD_ERROR_WRONG_FILE);
		}
	}
}
