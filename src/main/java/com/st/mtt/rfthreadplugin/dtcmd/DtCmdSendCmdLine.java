package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadplugin.DeviceCmdOpenThread;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Send command line Datatreatment command: sends the typed line, every device
 * line goes to the CMD_LINE stream; once the device says "Done" the API remembers the parameter
 * values of the line.
 */
public class DtCmdSendCmdLine extends DtCmdThreadAbstract {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdSendCmdLine.class.getName());

	private String line;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;
		line = dtCmdCurrent.getParameterValue(CMD_PARAMETER_COMMAND_LINE);
		DeviceCmdOpenThread cmd = new DeviceCmdOpenThread(DeviceCmd.DeviceCmdId.SEND_CMD_LINE,
				Parameter.ParameterId.CMD_LINE, this);
		cmd.addParam(new Parameter(Parameter.ParameterId.CMD_LINE, line));
		cmd.setLogToUI(true);
		send(cmd);
		LOGGER.trace("END");
	}

	@Override
	protected void sendNextCommand(DeviceCmdResult result) {
		((APIOpenThread) pluginItf.getDevice().getStandard()).updateParameterValue(line.trim());
		setResult(ConstantsDef.CMD_RESULT_OK);
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdSendCmdLine();
	}
}
