package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadplugin.ConstantsDefThread;
import com.st.mtt.rfthreadplugin.DeviceCmdOpenThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the Thread commands that send OpenThread command lines one after the other: each
 * completed line calls sendNextCommand with its result; a device error or a line that cannot be
 * sent ends the command with that error.
 */
public abstract class DtCmdThreadAbstract extends DtCmdAbstract implements ConstantsDefThread, ItfCmdRequester {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdThreadAbstract.class.getName());

	/** Number of device commands sent so far */
	protected int step = 0;

	/**
	 * Sends the next command line, or ends the command.
	 *
	 * @param result result of the previous command line, null for the first one
	 */
	protected abstract void sendNextCommand(DeviceCmdResult result);

	/**
	 * Sends one command line whose output comes back in the parameter resultId.
	 */
	protected void send(DeviceCmd.DeviceCmdId id, Parameter.ParameterId resultId, Parameter... params) {
		DeviceCmdOpenThread cmd = new DeviceCmdOpenThread(id, resultId, this);
		for (Parameter param : params) {
			cmd.addParam(param);
		}
		send(cmd);
	}

	protected void send(DeviceCmdOpenThread cmd) {
		step++;
		OpStatus status = pluginItf.getDevice().sendCommand(cmd, this);
		if (status != OpStatus.SUCCESS) {
			LOGGER.error(cmd.getCmdId() + " not sent: " + status);
			sendError(status == OpStatus.ERR_NULL_CMD ? ConstantsDef.CMD_ERROR_WRONG_COMMAND
					: ConstantsDef.CMD_ERROR_NO_RESPONSE);
		}
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {
		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
			sendNextCommand(result);
		} else {
			Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
			sendError(errorParam == null ? ConstantsDef.CMD_ERROR_UNDEFINED : errorParam.getString());
		}
	}
}
