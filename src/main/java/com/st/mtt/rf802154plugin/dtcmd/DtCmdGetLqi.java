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
 * Class managing the GetLqi Datatreatment command.
 */
public class DtCmdGetLqi extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetLqi.class.getName());

	LinkedList<DeviceCmd> cmdList;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		// Queue order is SET_CHANNEL, START_RX, then GET_LQI. Only the reply to the last command
		// is written to the stream.
		cmdList = new LinkedList<>();

		String channel = dtCmdCurrent.getParameterValue("RX_Channel");

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX, this);
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.GET_LQI, this);
		cmdList.add(tmpCmd);

		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetLqi();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		LOGGER.trace("BEGIN");

		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			//check if list of command is over
			if (cmdList.isEmpty()) {

				// Reached only once every queued command has completed successfully.
				DTDataStream ds = pluginItf.getDataStream("LQI_RESULT");

				if (ds == null) {
					// With no LQI_RESULT stream, nothing is written and a generic error is
					// reported.
					sendError("Error");
				} else {
					if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
						// If RX_LQI is absent, the "lqi" item is left unset, but OK is still
						// reported.
						setDataStreamResult(result, Parameter.ParameterId.RX_LQI, ds, "lqi");
						setResult("OK");
						ds.confirmItemChanges();
					}

				}

			//send next command
			} else {
				sendNextCommand();
			}
		} else {

			// A failed step ends the sequence, and the remaining commands are never sent.
			String errorCode = result.getParam(Parameter.ParameterId.ERROR_CODE).getString();

			sendError(errorCode);

		}

	}

	/**
	 * Method used to set a single data
	 * @param result DeviceCmdResult the result to treat
	 * @param paramId ParameterId the RF parameter/param possibility value to handle
	 * @param ds DTDataStream the datastream to fill
	 * @param dataItem String name of the datastream item to set
	 */
	private void setDataStreamResult(DeviceCmdResult result,Parameter.ParameterId paramId,DTDataStream ds, String dataItem) {

		Parameter data = result.getParam(paramId);

		if (data != null) {
			ds.setValue(dataItem, data.getString());
		}

	}

	/**
	 * Method sending a command from the list
	 */
	protected void sendNextCommand () {

		RfDevice device;

		device = pluginItf.getDevice();

		// pollFirst removes the head, so each command is sent once, in queue order.
		device.sendCommand(cmdList.pollFirst(), this);

	}

}
