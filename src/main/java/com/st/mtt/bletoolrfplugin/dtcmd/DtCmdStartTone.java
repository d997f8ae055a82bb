package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * START_TONE: sets the transmit power to PA_LEVEL, then starts an unmodulated carrier on
 * CHANNEL_ID, with no frequency offset where the stack version takes one (ACI_HAL_SET_TX_POWER_LEVEL,
 * ACI_HAL_TONE_START).
 */
public class DtCmdStartTone extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTone.class.getName());

	/**
	 * EN_HIGH_POWER of ACI_HAL_SET_TX_POWER_LEVEL: PA_LEVEL is read in the high power table.
	 */
	private static final String EN_HIGH_POWER = "0x01";
	private static final String NO_FREQUENCY_OFFSET = "0x00";

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartTone();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(getAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", EN_HIGH_POWER + CMD_PARAMETER_ACICMD_SEPARATOR
				+ getParameter(CMD_PARAMETER_PA_LEVEL)));
		aciCmds.add(getAciCmd("ACI_HAL_TONE_START", getParameter(CMD_PARAMETER_CHANNEL_ID)
				+ CMD_PARAMETER_ACICMD_SEPARATOR + NO_FREQUENCY_OFFSET));
		return aciCmds;
	}
}
