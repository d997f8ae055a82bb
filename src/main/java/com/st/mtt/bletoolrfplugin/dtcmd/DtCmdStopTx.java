/*
 * Ends the transmitter test and then asks for the number of packets sent, as two queued commands
 * in that order. sendACIResultToDTCmdObject checks every packet of both commands for the counter
 * field and keeps it from a final packet. setResult gives that counter in decimal and ignores its
 * argument.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STOP_TX: ends the transmitter test, then reads the number of packets it sent (HCI_LE_TEST_END,
 * ACI_HAL_LE_TX_TEST_PACKET_NUMBER). The result is that number in decimal.
 */
public class DtCmdStopTx extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopTx.class.getName());

	/**
	 * Empty until the counter arrives, so the result is then "0".
	 */
	private byte[] packetCounter = new byte[0];

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopTx();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));
		// Queued after the test end so that the count is read once the transmitter test has ended.
		aciCmds.add(new AciCmd(EHalCmd.ACI_HAL_LE_TX_TEST_PACKET_NUMBER, null));
		return aciCmds;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		byte[] counter = AciRespManager.getValue(aciResp, CMD_PARAMETER_TX_PACKET_COUNTER);
		// The field is looked up on each packet of both commands; only a final one that has it
		// replaces the stored bytes.
		if (!waitMore && counter != null) {
			packetCounter = counter;
		}
		return waitMore;
	}

	@Override
	public void setResult(String result) {
		// Read as an unsigned big-endian number: bytes {0x00, 0x64} give "100".
		dtCmdCurrent.setResult(new BigInteger(1, packetCounter).toString());
	}
}
