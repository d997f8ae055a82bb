package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ADVERTISING_ENABLE: starts ("true") or stops the advertising set up. A peer connecting while
 * the device advertises reaches ACI_LOGS (LE Connection Complete, then Disconnection Complete).
 */
public class DtCmdAdvEnable extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAdvEnable.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAdvEnable();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(getAciCmd("HCI_LE_SET_ADVERTISE_ENABLE",
				Boolean.parseBoolean(getParameter(CMD_PARAMETER_ENABLE_ADVERTISE)) ? "0x01" : "0x00"));
		return aciCmds;
	}
}
