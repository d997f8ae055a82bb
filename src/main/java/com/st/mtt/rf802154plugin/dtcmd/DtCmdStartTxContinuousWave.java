/*
 * Starts a continuous-wave transmission: initDtCmd queues SET_CHANNEL from TX_Channel, SET_POWER
 * from PA_LEVEL and the command named by startCmdId, then sends the first. Each completed step
 * returns through setCmdResult, which sends the next queued command or reports OK once the queue
 * is empty; no datastream is written. A non-complete result reports its ERROR_CODE and the
 * remaining commands are not sent.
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
import com.st.mtt.rfcommonplugin.RfDevice;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Start Tx continuous Wave Datatreatment command.
 */
public class DtCmdStartTxContinuousWave extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTxContinuousWave.class.getName());

	LinkedList<DeviceCmd> cmdList;

	/** The device command that starts the transmission once channel and power are set. */
	protected DeviceCmd.DeviceCmdId startCmdId = DeviceCmd.DeviceCmdId.START_TX_CONTINUOUS_WAVE;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		cmdList = new LinkedList<>();

		String channel = dtCmdCurrent.getParameterValue("TX_Channel");

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		channel = dtCmdCurrent.getParameterValue("PA_LEVEL");

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_POWER, this);
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_LEVEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		// Send Start Tx Continuous Wave command
		tmpCmd = new DeviceCmdGeneric(startCmdId, this);
		// startCmdId is read here at each initDtCmd, so setting it to another id before init sends
		// that id after the same channel and power steps.
		cmdList.add(tmpCmd);

		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartTxContinuousWave();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			// The queue still holds commands until the third result arrives, so OK follows only
			// the start command's completion.
			if (cmdList.isEmpty())
				setResult("OK");
			else
				sendNextCommand();

		} else {

			String errorCode = result.getParam(Parameter.ParameterId.ERROR_CODE).getString();

			sendError(errorCode);

		}

	}

	/**
	 * Method sending a command from the list
	 */
	protected void sendNextCommand() {

		RfDevice device;

		device = pluginItf.getDevice();

		// Called only while the queue holds a command, so pollFirst never hands null to the device
		// here.
		device.sendCommand(cmdList.pollFirst(), this);

	}

}
