/*
 * Reads one attribute of a connected peer through the peer action chain. The first nextPeerAction
 * call, with a null status, returns a reader for the given handle. The call with the reader's
 * status stores the result value and ends the chain. setResult then reports that stored value,
 * whatever text it is given.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharReader;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PEER_READ: reads the attribute "Peer_Charac_Handle" of the connected device "Peer_Address"; the
 * result is its value ("0x" hex text).
 */
public class DtCmdPeerRead extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerRead.class.getName());

	private PeerDevice peerDevice;
	/**
	 * Stays "" when the read never completes, so the result is then empty.
	 */
	private String value = "";

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPeerRead();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		peerDevice = getPeerDevice();
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		if (status == null) {
			return new PeerDeviceCharReader(peerDevice, getParameter(CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE), this);
		}
		// The value is kept in a field because setResult runs later and ignores its own argument.
		value = status.getResultValue();
		return null;
	}

	@Override
	public void setResult(String result) {
		dtCmdCurrent.setResult(value);
	}
}
