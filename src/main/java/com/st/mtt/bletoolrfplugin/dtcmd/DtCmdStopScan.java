package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STOP_SCAN: ends the general discovery procedure (ACI_GAP_TERMINATE_GAP_PROC), once the commands
 * given before it on the port have ended.
 */
public class DtCmdStopScan extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopScan.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopScan();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(getAciCmd("ACI_GAP_TERMINATE_GAP_PROC", DtCmdScanOtaDevices.GENERAL_DISCOVERY_PROC));
		return aciCmds;
	}
}
