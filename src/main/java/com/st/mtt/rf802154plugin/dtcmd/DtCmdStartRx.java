/*
 * Starts reception on the RF device as a two-step chain: initDtCmd queues a SET_CHANNEL command
 * carrying the RX_Channel value, then one receive command, and sends the first. The device reports
 * each completion through setCmdResult, which sends the next queued command or, once the queue is
 * empty, reports OK. A non-complete result reports its ERROR_CODE and leaves any later command
 * unsent.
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
 * Class managing the StartRx Datatreatment command.
 */
public class DtCmdStartRx extends DtCmdAbstract implements ConstantsDef802154,ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRx.class.getName());

	/**
	 * Pending device commands, rebuilt on every initDtCmd and consumed head-first by
	 * sendNextCommand, whose emptiness tells setCmdResult the receive command was the last one
	 * sent.
	 */
	LinkedList<DeviceCmd> cmdList;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		cmdList = new LinkedList<>();

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);

		String channel = dtCmdCurrent.getParameterValue("RX_Channel");

		// parseBoolean gives true only for "true" in any letter case; any other value, null
		// included, leads to the plain START_RX path.
		Boolean printFrameReceived = Boolean.parseBoolean(dtCmdCurrent.getParameterValue("Print_Frame_Received"));

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		RfDevice device = pluginItf.getDevice();

		// Firmware 1.0 only supports the basic RX command
		if (!device.getVersion().equals("PHY CLI version : 1.0") && printFrameReceived) {

			// Example: a device reporting any other version string with Print_Frame_Received
			// "true" gets START_RX_1 with UI logging on, while the 1.0 device, or a false flag,
			// falls to START_RX with logging off.
			tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX_1, this);
			tmpCmd.setLogToUI(true);

		}else {

			tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX, this);
			tmpCmd.setLogToUI(false);

		}

		cmdList.add(tmpCmd);

		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartRx();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			//check if list of command is over
			if (cmdList.isEmpty()) {

				setResult("OK");

			} else {

				//send next command
				sendNextCommand();

			}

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

		device.sendCommand(cmdList.pollFirst(), this);

	}

}
