package com.st.mtt.rfthreadplugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd.DeviceCmdId;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the channel configuration Datatreatment command: refused while the PAN id is the
 * broadcast one (never configured); otherwise stops thread, sets the channel, brings the interface
 * and thread up and reads the channel back; the result is the channel in force.
 */
public class DtCmdChannelConfig extends DtCmdThreadAbstract {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdChannelConfig.class.getName());

	/** PAN id of a board whose PAN id was never configured */
	private static final int PANID_BROADCAST = 0xFFFF;

	private String newChannel;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;
		newChannel = dtCmdCurrent.getParameterValue(CMD_PARAMETER_NEW_CHANNEL).trim();
		sendNextCommand(null);
		LOGGER.trace("END");
	}

	@Override
	protected void sendNextCommand(DeviceCmdResult result) {
		switch (step) {
			case 0:
				send(DeviceCmdId.PANID_CONFIG, ParameterId.PANID);
				break;
			case 1:
				if (Integer.decode(result.getParam(ParameterId.PANID).getString()) == PANID_BROADCAST) {
					sendError(ConstantsDef.CMD_ERROR_PANID_UNCONFIGURED);
				} else {
					send(DeviceCmdId.START_STOP_THREAD, ParameterId.UNDEF, new Parameter(ParameterId.VALUE, "stop"));
				}
				break;
			case 2:
				send(DeviceCmdId.CHANNEL_CONFIG, ParameterId.CHANNEL, new Parameter(ParameterId.CHANNEL, newChannel));
				break;
			case 3:
				send(DeviceCmdId.UP_DOWN_IFCONFIG, ParameterId.UNDEF, new Parameter(ParameterId.VALUE, "up"));
				break;
			case 4:
				send(DeviceCmdId.START_STOP_THREAD, ParameterId.UNDEF, new Parameter(ParameterId.VALUE, "start"));
				break;
			case 5:
				send(DeviceCmdId.CHANNEL_CONFIG, ParameterId.CHANNEL);
				break;
			default:
				setResult(result.getParam(ParameterId.CHANNEL).getString());
				break;
		}
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdChannelConfig();
	}
}
