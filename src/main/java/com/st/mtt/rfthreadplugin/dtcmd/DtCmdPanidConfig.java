/*
 * Runs a four-step device exchange driven by the inherited step counter. Each completed reply
 * re-enters sendNextCommand, which stops Thread, brings the interface down, writes the PAN id,
 * reads it back and then checks the echo.
 */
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
 * Class managing the PAN id configuration Datatreatment command: takes the board out of its
 * network (thread stop, ifconfig down), sets the PAN id and reads it back; the result is the PAN id
 * in force.
 */
public class DtCmdPanidConfig extends DtCmdThreadAbstract {

	private static final Logger LOGGER = LogManager.getLogger(DtCmdPanidConfig.class.getName());

	/**
	 * Requested PAN id, trimmed, compared with the read-back value on the last step.
	 */
	private String newPanid;

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;
		newPanid = dtCmdCurrent.getParameterValue(CMD_PARAMETER_NEW_PANID).trim();
		// A null result marks the first call; cases 0 to 3 never read it.
		sendNextCommand(null);
		LOGGER.trace("END");
	}

	@Override
	protected void sendNextCommand(DeviceCmdResult result) {
		// Each send raises step before sending, so the first call sends case 0 and the four
		// completed replies reach cases 1, 2, 3 and then default.
		switch (step) {
			case 0:
				send(DeviceCmdId.START_STOP_THREAD, ParameterId.UNDEF, new Parameter(ParameterId.VALUE, "stop"));
				break;
			case 1:
				send(DeviceCmdId.UP_DOWN_IFCONFIG, ParameterId.UNDEF, new Parameter(ParameterId.VALUE, "down"));
				break;
			case 2:
				send(DeviceCmdId.PANID_CONFIG, ParameterId.PANID, new Parameter(ParameterId.PANID, newPanid));
				break;
			case 3:
				send(DeviceCmdId.PANID_CONFIG, ParameterId.PANID);
				break;
			default:
				String panid = result.getParam(ParameterId.PANID).getString();
				// Integer.decode accepts decimal or 0x hex, so a read-back of "0x1234" matches a
				// request of "4660".
				if (Integer.decode(panid).equals(Integer.decode(newPanid))) {
					setResult(panid);
				} else {
					sendError(ConstantsDef.CMD_ERROR_PANID_ECHO);
				}
				break;
		}
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPanidConfig();
	}
}
