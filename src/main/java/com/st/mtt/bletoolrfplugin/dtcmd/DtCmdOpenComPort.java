package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * OPEN_COM_PORT: opens the serial link of the device on "COM PORT" in its Device_Role (DUT or
 * TESTER). Only one device of each role can be open; its versions are read by GET_VERSIONS.
 */
public class DtCmdOpenComPort extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdOpenComPort.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdOpenComPort();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		return new LinkedList<>();
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace(LOG_BEGIN);
		dtCmdCurrent = currentDtCmd;
		String error = AciDeviceMaster.getAciDeviceMaster().openDevice(getParameter(CMD_PARAMETER_COM_PORT),
				getParameter(CMD_PARAMETER_DEVICE_ROLE), dataStreamItf);
		if (error.isEmpty()) {
			setResult(CMD_RESULT_OK);
		} else {
			sendError(error);
		}
	}
}
