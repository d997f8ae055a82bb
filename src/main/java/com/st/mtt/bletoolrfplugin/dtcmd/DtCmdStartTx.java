package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * START_TX: sets the transmit power to PA_LEVEL, then starts the transmitter test on TX_Channel
 * with Length_Of_Test_Data, Packet_Payload and, where the stack version offers the enhanced test,
 * PHY (ACI_HAL_SET_TX_POWER_LEVEL, HCI_LE_ENHANCED_TRANSMITTER_TEST or HCI_LE_TRANSMITTER_TEST).
 */
public class DtCmdStartTx extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStartTx.class.getName());

	/**
	 * EN_HIGH_POWER of ACI_HAL_SET_TX_POWER_LEVEL: PA_LEVEL is read in the high power table.
	 */
	private static final String EN_HIGH_POWER = "0x01";

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartTx();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(getAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", EN_HIGH_POWER + CMD_PARAMETER_ACICMD_SEPARATOR
				+ getParameter(CMD_PARAMETER_PA_LEVEL)));
		String values = String.join(CMD_PARAMETER_ACICMD_SEPARATOR, getParameter(CMD_PARAMETER_TX_CHANNEL),
				getParameter(CMD_PARAMETER_LENGTH_OF_TEST_DATA), getParameter(CMD_PARAMETER_PACKET_PAYLOAD));
		if (EAciCmd.HCI_LE_ENHANCED_TRANSMITTER_TEST.cmdAvailable(getVersion())) {
			aciCmds.add(getAciCmd(EAciCmd.HCI_LE_ENHANCED_TRANSMITTER_TEST.getName(),
					values + CMD_PARAMETER_ACICMD_SEPARATOR + getParameter(CMD_PARAMETER_PHY)));
		} else {
			aciCmds.add(getAciCmd(EAciCmd.HCI_LE_TRANSMITTER_TEST.getName(), values));
		}
		return aciCmds;
	}
}
