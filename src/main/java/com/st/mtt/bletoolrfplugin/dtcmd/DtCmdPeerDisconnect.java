/*
 * Ends the link with one cached peer. getAciCommands looks the peer up by address and queues one
 * terminate command on its connection handle. sendACIResultToDTCmdObject keeps the command open
 * until the disconnection event for that same handle arrives, then marks the peer not connected
 * and clears its handle. The peer found in getAciCommands is kept in a field for that check, so
 * getAciCommands must run first.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PEER_DISCONNECT: terminates the connection with "Peer_Address" (ACI_GAP_TERMINATE, reason
 * "remote user terminated") and waits for its Disconnection Complete.
 */
public class DtCmdPeerDisconnect extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerDisconnect.class.getName());

	/**
	 * Set by getAciCommands and read again for each event, to match the disconnection against its
	 * handle.
	 */
	private PeerDevice peerDevice;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPeerDisconnect();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		peerDevice = PeerDeviceCache.getInstance().getDevice(getParameter(CMD_PARAMETER_PEER_ADDRESS));
		// An empty handle means the peer is not connected, so no command is queued and the error
		// is reported instead.
		if (peerDevice == null || peerDevice.getConnectionHandle().isEmpty()) {
			errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
		} else {
			aciCmds.add(getAciCmd("ACI_GAP_TERMINATE", peerDevice.getConnectionHandle() + ";0x13"));
		}
		return aciCmds;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		// Disconnections on other handles do not match, so they leave this command waiting.
		if (EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT.getLiteral().equals(AciRespManager.getEventCodeName(aciResp))
				&& peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))) {
			peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
			// The handle is cleared so that later commands see the peer as not connected.
			peerDevice.setConnectionHandle("");
			return false;
		}
		// after its Command Status, the disconnection is awaited
		return waitMore || errorCode.isEmpty();
	}
}
