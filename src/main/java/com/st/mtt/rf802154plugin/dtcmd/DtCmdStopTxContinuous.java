/*
 * Stops a continuous transmission on the board. initDtCmd records the command and sends one
 * STOP_TX_CONTINUOUS device command with this handler as requester, and the command ends later,
 * when the device reports back through setCmdResult.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rf802154plugin.DeviceCmdGeneric;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Stop Tx Datatreatment command: stops a continuous transmission (modulated or
 * wave); its success result is "0".
 */
public class DtCmdStopTxContinuous extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopTxContinuous.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		// The command stays open after this returns. pluginItf must be set before initDtCmd runs,
		// because it is used here to reach the device.
		pluginItf.getDevice().sendCommand(new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_TX_CONTINUOUS, this), this);

		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopTxContinuous();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		// Only a complete status counts as success; any other status ends the command as an error.
		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
			setResult(CMD_RESULT_STOP_TX_OK);
		} else {
			// This relies on a failed result carrying an ERROR_CODE parameter, whose text becomes
			// the command's error.
			sendError(result.getParam(Parameter.ParameterId.ERROR_CODE).getString());
		}
	}
}
