/*
 * Queues a single ACI_HAL_READ_RAW_RSSI. sendACIResultToDTCmdObject keeps the RAW_RSSI_VALUE bytes
 * from the final answer, and setResult turns them into a signed decimal number.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GET_RSSI: reads the power the device receives on its receive channel (ACI_HAL_READ_RAW_RSSI). The
 * result is the value the device gives, a signed number (dBm), in decimal.
 */
public class DtCmdGetRssi extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetRssi.class.getName());

	/**
	 * Starts empty, so setResult gives "0" when no answer carried the value.
	 */
	private byte[] rssi = new byte[0];

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetRssi();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(new AciCmd(EHalCmd.ACI_HAL_READ_RAW_RSSI, null));
		return aciCmds;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		byte[] value = AciRespManager.getValue(aciResp, EHciCmdParameters.RAW_RSSI_VALUE.getName());
		// The value is kept only when the base class expects no more events, so bytes from an
		// event it still waits past are ignored.
		if (!waitMore && value != null) {
			rssi = value;
		}
		return waitMore;
	}

	@Override
	public void setResult(String result) {
		// new BigInteger(byte[]) reads big-endian two's complement: the single byte 0xB5 gives
		// -75.
		dtCmdCurrent.setResult((rssi.length == 0) ? "0" : new BigInteger(rssi).toString());
	}
}
