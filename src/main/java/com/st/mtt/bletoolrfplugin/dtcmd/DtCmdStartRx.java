/*
 * Builds the one receiver test command for the current stack version. When the enhanced command is
 * available for that version, it sends channel, PHY and modulation index, joined by the command
 * separator. Otherwise it sends the plain command with only the channel. The parameters are passed
 * as given, with no check here.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * START_RX: starts the receiver test on RX_Channel, with PHY and Modulation_Index where the
 * stack version offers the enhanced test (HCI_LE_ENHANCED_RECEIVER_TEST or HCI_LE_RECEIVER_TEST).
 */
public class DtCmdStartRx extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartRx.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartRx();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		// On versions without the enhanced command, PHY and modulation index are left out.
		if (EAciCmd.HCI_LE_ENHANCED_RECEIVER_TEST.cmdAvailable(getVersion())) {
			aciCmds.add(getAciCmd(EAciCmd.HCI_LE_ENHANCED_RECEIVER_TEST.getName(),
					String.join(CMD_PARAMETER_ACICMD_SEPARATOR, getParameter(CMD_PARAMETER_RX_CHANNEL),
							getParameter(CMD_PARAMETER_PHY), getParameter(CMD_PARAMETER_MODULATION_INDEX))));
		} else {
			aciCmds.add(getAciCmd(EAciCmd.HCI_LE_RECEIVER_TEST.getName(), getParameter(CMD_PARAMETER_RX_CHANNEL)));
		}
		return aciCmds;
	}
}
