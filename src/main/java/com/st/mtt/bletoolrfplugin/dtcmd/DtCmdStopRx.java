/*
 * Ends the receiver test with one command and reports the packet count read from its answer.
 * sendACIResultToDTCmdObject keeps the count from a final packet that carries it. setResult turns
 * those bytes into a decimal string and ignores its argument.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STOP_RX: ends the receiver test (HCI_LE_TEST_END). The result is the number of packets received,
 * in decimal.
 */
public class DtCmdStopRx extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdStopRx.class.getName());

	/**
	 * Starts empty so the result is "0" when no count arrived, since a BigInteger with no
	 * magnitude bytes is zero.
	 */
	private byte[] numberOfPackets = new byte[0];

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStopRx();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(new AciCmd(EHciCmd.HCI_LE_TEST_END));
		return aciCmds;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		byte[] number = AciRespManager.getValue(aciResp, CMD_PARAMETER_RX_NUMBER_OF_PACKETS);
		// Only a final packet holding the field updates the count, so earlier packets cannot
		// overwrite it.
		if (!waitMore && number != null) {
			numberOfPackets = number;
		}
		return waitMore;
	}

	@Override
	public void setResult(String result) {
		// The bytes are read as an unsigned big-endian number: {0x01, 0x00} gives "256".
		dtCmdCurrent.setResult(new BigInteger(1, numberOfPackets).toString());
	}
}
