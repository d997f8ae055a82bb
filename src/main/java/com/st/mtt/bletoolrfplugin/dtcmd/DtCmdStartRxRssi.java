/*
 * Queues the single command that starts reception on the channel given, with the channel text
 * passed as is. Answers are left to the parent class, as the class overrides no response handling.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * START_RX_RSSI: starts receiving on RX_Channel, so that GET_RSSI measures that channel
 * (ACI_HAL_RX_START).
 */
public class DtCmdStartRxRssi extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRxRssi.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartRxRssi();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(getAciCmd("ACI_HAL_RX_START", getParameter(CMD_PARAMETER_RX_CHANNEL)));
		return aciCmds;
	}
}
