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

import java.util.Arrays;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the GetCca Datatreatment command.
 */
public class DtCmdGetCca extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetCca.class.getName());

	LinkedList<DeviceCmd> cmdList;

	/**
	 * Number of GET_CCA readings taken per run. It sets both the size of ccaArray and how many
	 * GET_CCA commands are queued, so the two always match.
	 */
	private int nbOfReadings = 10;

	private int ccaArray[];

	/**
	 * Index of the next free slot in ccaArray. It starts at 0 for each new instance, and newCopy
	 * always returns a fresh instance.
	 */
	private int readingIndex = 0;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		cmdList = new LinkedList<>();

		//array creation
		ccaArray = new int [nbOfReadings];

		String channel = dtCmdCurrent.getParameterValue("RX_Channel");

		DeviceCmd tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.SET_CHANNEL, this);

		tmpCmd.addParam(new Parameter(Parameter.ParameterId.CHANNEL, channel, Parameter.ParameterType.STRING));
		cmdList.add(tmpCmd);

		tmpCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.START_RX, this);
		cmdList.add(tmpCmd);

		// Queue order is SET_CHANNEL, START_RX, then nbOfReadings GET_CCA polls. Each command is sent
		// only after the previous one completes.
		for (int i=0;i<nbOfReadings;i++) {
			cmdList.add(new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.GET_CCA, this));
		}

		// Sends only the first command. The rest are sent one by one from setCmdResult.
		sendNextCommand();

		LOGGER.trace("END");

	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetCca();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {

			// Results without RX_CCA leave the array and the counter untouched.
			if(result.getParam(Parameter.ParameterId.RX_CCA) != null) {

				//conversion in signed decimal
				ccaArray[readingIndex] = Integer.parseInt(result.getParam(Parameter.ParameterId.RX_CCA).getString());

				// Moves to the next slot only after a reading has been stored.
				readingIndex ++;

			}

			/*
			 * check if list of command is over
			 */
			if (cmdList.isEmpty()) {

				// Reached once the last queued command has completed.
				DTDataStream ds = pluginItf.getDataStream("CCA_RESULT");

				if (ds == null) {
					sendError("Error");
				} else {

					// Slots never filled stay 0 and add nothing. For example, three readings of 1
					// and seven of 0 give "3".
					String newResult = Integer.toString(Arrays.stream(ccaArray).sum());

					// The sum is attached to the last result so that setDataStreamResult can read
					// it as RX_CCA.
					result.addParam(new Parameter(Parameter.ParameterId.RX_CCA, newResult));

					setDataStreamResult(result, Parameter.ParameterId.RX_CCA, ds, "cca");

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

			// Any status other than complete stops the sequence, and no remaining command is sent.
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
	private void setDataStreamResult(DeviceCmdResult result,Parameter.ParameterId paramId,DTDataStream ds,String dataItem) {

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

		// pollFirst removes the head, so each command is sent once, in queue order.
		device.sendCommand(cmdList.pollFirst(), this);

	}

}
