/*
 * Closes the serial link of the device on the COM PORT parameter through the shared
 * AciDeviceMaster, right inside initDtCmd, so no ACI command is queued and the result is set at
 * once.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CLOSE_COM_PORT: closes the serial link of the device on "COM PORT".
 */
public class DtCmdCloseComPort extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCloseComPort.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCloseComPort();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		// An empty list: this command sends nothing to a device, and all of its work is done in
		// initDtCmd.
		return new LinkedList<>();
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace(LOG_BEGIN);
		dtCmdCurrent = currentDtCmd;
		// When closeDevice returns false, the port is reported as wrong; when it returns true, the
		// result is OK.
		if (AciDeviceMaster.getAciDeviceMaster().closeDevice(getParameter(CMD_PARAMETER_COM_PORT))) {
			setResult(CMD_RESULT_OK);
		} else {
			sendError(CMD_ERROR_WRONG_PORT);
		}
	}
}
