/*
 * Queues one command, with no parameter values, that stops the reception used for RSSI
 * measurement. It has no result handling of its own beyond the parent class.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STOP_RX_RSSI: stops the reception started for the RSSI measurement (ACI_HAL_RX_STOP).
 */
public class DtCmdStopRxRssi extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopRxRssi.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopRxRssi();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(new AciCmd(EHalCmd.ACI_HAL_RX_STOP, null));
		return aciCmds;
	}
}
