/*
 * Queues a single command, with no parameter values, that stops the tone. Its answer is left to
 * the parent class, as nothing here overrides the response handling.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STOP_TONE: stops the tone (ACI_HAL_TONE_STOP).
 */
public class DtCmdStopTone extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopTone.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopTone();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(new AciCmd(EHalCmd.ACI_HAL_TONE_STOP, null));
		return aciCmds;
	}
}
