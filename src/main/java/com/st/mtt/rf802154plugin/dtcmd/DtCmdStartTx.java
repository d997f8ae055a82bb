/*
 * Starts a frame transmission on the RF device and publishes its counters. initDtCmd queues three
 * commands in order, SET_CHANNEL from TX_Channel, SET_POWER from PA_LEVEL and START_TX carrying
 * the frame, frame count and option, then sends the first. Each completion arrives in
 * setCmdResult, which sends the next command until the queue is empty; the reply to the last one,
 * START_TX, is copied into the TX_RESULT datastream. A non-complete result at any step reports its
 * ERROR_CODE and stops the chain.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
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
 * Class managing the StartTx Datatreatment command.
 */
public class DtCmdStartTx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTx.class.getName());

	/**
	 * Shared between initDtCmd, which fills it, and sendNextCommand, which removes its head; its
	 * emptiness tells setCmdResult that START_TX was the last command sent.
	 */
	LinkedList<DeviceCmd> cmdList;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		cmdList = new LinkedList<>();

		String channel = dtCmdCurrent.getParameterValue("TX_Channel");

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		// The channel variable is reused here to hold the power level string for SET_POWER.
		channel = dtCmdCurrent.getParameterValue("PA_LEVEL");

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_POWER, this);
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_LEVEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_TX, this);

		String txFrame = dtCmdCurrent.getParameterValue("TX_Frame");

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.TX_FRAME, txFrame, Parameter.ParameterType.STRING));

		String nbFrame = dtCmdCurrent.getParameterValue("NB_Frame");

		// A single frame without explicit count is sent once
		if (nbFrame.isEmpty() && !txFrame.contains(" "))
			nbFrame = "1";

		// Example: TX_Frame "0A0B" with an empty NB_Frame is sent with count "1"; TX_Frame "0A 0B"
		// with an empty NB_Frame keeps the empty count, and any non-empty NB_Frame is passed
		// unchanged.
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.NB_FRAME, nbFrame, Parameter.ParameterType.STRING));

		String frameOption = dtCmdCurrent.getParameterValue("Optionnal_Parameter");

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.FRAME_OPTION, frameOption, Parameter.ParameterType.STRING));

		cmdList.add(tmpCmd);

		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartTx();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		LOGGER.trace("BEGIN");

		if(result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			/*
			 * check if list of command is over
			 */
			if (cmdList.isEmpty()) {

				// Only reached after START_TX completes, so result holds its reply; a missing
				// TX_RESULT stream ends the command with a generic error instead of OK.
				DTDataStream ds = pluginItf.getDataStream("TX_RESULT");

				if (ds == null) {
					sendError("Error");
				} else {
					// Each item is written only when the reply carries the matching parameter, so
					// a partial reply fills just the items it has.
					setDataStreamResult(result, Parameter.ParameterId.NB_OF_TX_FRAME, ds, "nbOfTxComplete");
					setDataStreamResult(result, Parameter.ParameterId.NB_OF_PACKET_FAILED, ds, "nbOfTxCompleteButFailed");
					setDataStreamResult(result, Parameter.ParameterId.NB_OF_CSMA_FAILED, ds, "nbOfTxWithCSMAFailed");
					setDataStreamResult(result, Parameter.ParameterId.NB_OF_PACKETS_TIMEOUT, ds, "nbOfTxTimeout");
					setDataStreamResult(result, Parameter.ParameterId.LAST_TX_RESULT, ds, "lastTxResult");
					setDataStreamResult(result, Parameter.ParameterId.CONTINUOUS_MODE_STATE, ds, "continuousModeState");

					setDataStreamResult(result, Parameter.ParameterId.CMD_RESULT, ds, "result");

					// Changes are confirmed once, after every item is written, and before OK is
					// reported.
					ds.confirmItemChanges();
					setResult("OK");
				}

			} else {
				/*
				 * send next command
				 */
				sendNextCommand();

			}

		} else {

			String errorCode = result.getParam(Parameter.ParameterId.ERROR_CODE).getString();

			sendError(errorCode);

		}

	}

	/**
	 * Method used to set a single data
	 * @param result DeviceCmdResult the result to treat
	 * @param paramId ParameterId the RF parameter to handle
	 * @param ds DTDataStream the datastream to fill
	 * @param dataItem String name of the datastream item to set
	 */
	private void setDataStreamResult(DeviceCmdResult result,Parameter.ParameterId paramId,DTDataStream ds, String dataItem) {

		Parameter data = result.getParam(paramId);

		if (data != null) {
			ds.setValue(dataItem,data.getString() );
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
