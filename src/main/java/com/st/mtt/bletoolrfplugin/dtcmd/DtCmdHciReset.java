/*
 * Queues one HCI_RESET for the device and relies on the base class to handle its answer and the
 * result.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HCI_RESET: resets the controller of the device (HCI_RESET).
 */
public class DtCmdHciReset extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdHciReset.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdHciReset();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		// The command carries no parameters, unlike ACI_HAL_READ_RAW_RSSI, which is built with a
		// null parameter array.
		aciCmds.add(new AciCmd(EHciCmd.HCI_RESET));
		return aciCmds;
	}
}
