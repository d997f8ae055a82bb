package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the commands run as peer device actions, one after the other: each event received goes
 * to the action in progress, whose status sends its next command, keeps waiting, or ends it; the
 * statuses of the answers are the actions' to judge. An action that ends hands over to the next
 * one (nextPeerAction); the command ends when none is left.
 */
public abstract class DtCmdPeerDeviceAbstract extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerDeviceAbstract.class.getName());

	protected PeerDeviceActionItf peerAction;

	/**
	 * @param status how the action in progress ended, null for the first action
	 * @return the next action, null when none is left (or on an error set in errorCode)
	 */
	protected abstract PeerDeviceActionItf nextPeerAction(ActionStatus status);

	/**
	 * @return the device of the "Peer_Address" parameter known from a scan or a connection, null
	 *         (error "Device not detected") when there is none
	 */
	protected PeerDevice getPeerDevice() {
		PeerDevice peerDevice = PeerDeviceCache.getInstance().getDevice(getParameter(CMD_PARAMETER_PEER_ADDRESS));
		if (peerDevice == null) {
			errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
		}
		return peerDevice;
	}

	/**
	 * Takes over the first action; an action that sends nothing (device not connected) is an
	 * error.
	 */
	protected List<AciCmd> startPeerActions() {
		if (errorCode.isEmpty() && startPeerAction(null) && aciCmdList.isEmpty()) {
			errorCode = CMD_ERROR_PEER_DEVICE_NOT_DETECTED;
		}
		return new LinkedList<>();
	}

	private boolean startPeerAction(ActionStatus status) {
		peerAction = nextPeerAction(status);
		if (peerAction != null) {
			peerAction.takeOver();
		}
		return peerAction != null;
	}

	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		String error = errorCode;
		boolean waitMore = super.sendACIResultToDTCmdObject(originAciCmd, aciResp);
		if (peerAction == null || AciRespManager.isDecodedCmd(aciResp)) {
			return waitMore;
		}
		errorCode = error;
		ActionStatus status = peerAction.nextAction(aciResp);
		LOGGER.debug(peerAction.getClass().getSimpleName() + ": " + status.getStatus());
		switch (status.getStatus()) {
		case WAIT_MORE_EVENT:
			return true;
		case SEND_NEXT_CMD:
			return false;
		case CMD_STATUS_ERROR:
			errorCode = CMD_ERROR_UNDEFINED;
			return false;
		default:
			// the next action sends its command, or waits for events (an indication)
			return startPeerAction(status) && aciCmdList.isEmpty() && errorCode.isEmpty();
		}
	}
}
