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
 * Class managing the GetED Datatreatment command.
 */
public class DtCmdGetEd extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetEd.class.getName());
	LinkedList<DeviceCmd> cmdList;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		// Queue order is SET_CHANNEL, START_RX, then GET_ED. The channel must be set and RX
		// started before the ED read.
		cmdList = new LinkedList<>();

		String channel = dtCmdCurrent.getParameterValue("RX_Channel");

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);
		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX, this);
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.GET_ED, this);
		cmdList.add(tmpCmd);

		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetEd();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		LOGGER.trace("BEGIN");

		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			/*
			 * check if list of command is over
			 */
			if (cmdList.isEmpty()) {

				// Reached only after all three commands have completed, so result here is the
				// reply to GET_ED.
				DTDataStream ds = pluginItf.getDataStream("ED_RESULT");

				if (ds == null) {

					// With no ED_RESULT stream, nothing is written and a generic error is
					// reported.
					sendError("Error");

				} else if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

					// If RX_ED is absent, the "ed" item is not set, but OK is still reported.
					setDataStreamResult(result, Parameter.ParameterId.RX_ED, ds, "ed");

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

			// A failed step ends the sequence, and the remaining commands are never sent.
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
	private void setDataStreamResult(DeviceCmdResult result, Parameter.ParameterId paramId, DTDataStream ds, String dataItem) {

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

		// The head is removed, and its result comes back through setCmdResult with this as
		// requester.
		device.sendCommand(cmdList.pollFirst(), this);

	}

}
