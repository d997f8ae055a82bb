/*
 * Writes data to one attribute of a connected peer through the peer action chain. nextPeerAction,
 * first called with a null status, returns one writer for the given handle and data. The call with
 * the writer's status returns null and ends the chain. The peer is fetched in getAciCommands, so
 * it must be set before the chain asks for its first action.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PEER_WRITE: writes "Peer_Charac_Data" (hex text, a number: least significant byte first on the
 * link) to the attribute "Peer_Charac_Handle" of the connected device "Peer_Address", with
 * response.
 */
public class DtCmdPeerWrite extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerWrite.class.getName());

	private PeerDevice peerDevice;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPeerWrite();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		peerDevice = getPeerDevice();
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		// Any status means the single write is done.
		if (status != null) {
			return null;
		}
		String data = getParameter(CMD_PARAMETER_PEER_CHARACTERISTIC_DATA);
		// The byte length is the count of hex digits without 0x, rounded up: "0x1234" gives (4 +
		// 1) / 2 = 2, and "0x123" gives (3 + 1) / 2 = 2.
		return new PeerDeviceCharWriter(peerDevice, getParameter(CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE),
				(GenericFunctions.remove0x(data).length() + 1) / 2, data, this);
	}
}
