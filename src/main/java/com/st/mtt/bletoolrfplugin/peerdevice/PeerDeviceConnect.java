/*
 * Drives a peer device from NOT_CONNECTED to CONNECTED. takeOver queues a GAP create-connection
 * command and marks the device CONNECTING, and the caller then passes each controller response to
 * nextAction, which returns the single shared connectStatus object. Command status, command
 * complete and vendor events only keep the action waiting. The action completes on an LE
 * connection-complete meta event whose handle matches the one stored from that event's parameters.
 * A response whose status is not success yields CMD_STATUS_ERROR in any state.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDeviceConnect implements PeerDeviceActionItf {

	private final PeerDevice peerDevice;
	private static final Logger LOGGER = LogManager.getLogger(PeerDeviceConnect.class.getName());
	private final ItfAciCmd dtCmdObject;
	/**
	 * One instance is updated and returned by every nextAction call, so callers holding an earlier
	 * return value see later status changes.
	 */
	protected final ActionStatus connectStatus;

	public PeerDeviceConnect(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
		this.peerDevice = peerDevice;
		this.dtCmdObject = dtCmdObject;
		this.connectStatus = new ActionStatus("", Status.WAIT_MORE_EVENT);
		// Clears any handle left from an earlier link; a handle is stored again only from a later
		// connection-complete event.
		this.peerDevice.setConnectionHandle("");
	}

	@Override
	public void takeOver() {
		LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
		// In any other state nothing is queued and the state stays unchanged, so later responses
		// are only answered with WAIT_MORE_EVENT.
		if (peerDevice.getState().equals(PeerDevice.DeviceState.NOT_CONNECTED)) {
			addGAPConnectionAciCmd();
			peerDevice.setState(PeerDevice.DeviceState.CONNECTING);
		} else {
			LOGGER.warn("Peer Device state is not correct");
		}
	}

	@Override
	public ActionStatus nextAction(AciResp aciResp) {
		String eventName;
		eventName = AciRespManager.getEventCodeName(aciResp);
		LOGGER.trace("BEGIN PeerDeviceconnector nextAction");

		String lastStatus = AciRespManager.getStatus(aciResp);

		LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
		// Checked before the state, so a failed response gives CMD_STATUS_ERROR even when no
		// connection is in progress.
		if (!ConstantsDef.ACI_RESP_SUCCESS.equals(lastStatus)) {
			connectStatus.setStatus(Status.CMD_STATUS_ERROR);
			return connectStatus;
		} else {
			EHCIEvents hciEvent = null;

			// With no break, the last enum value whose literal matches wins; an unknown event name
			// leaves hciEvent null and falls through to WAIT_MORE_EVENT.
			for (EHCIEvents candidate : EHCIEvents.values()) {
				if (eventName.equals(candidate.getLiteral())) {
					hciEvent = candidate;
				}
			}

			if (peerDevice.getState() == PeerDevice.DeviceState.CONNECTING && hciEvent != null) {
				LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");
				switch (hciEvent) {
				case HCI_COMMAND_STATUS_EVENT:
				case HCI_COMMAND_COMPLETE_EVENT:
				case HCI_VENDOR_EVENT:
					LOGGER.trace("return : wait more event");
					connectStatus.setStatus(Status.WAIT_MORE_EVENT);
					return connectStatus;
				case HCI_LE_META_EVENT:
					return nextActionCheckMetaEvent(aciResp);
				default:
					LOGGER.trace("default case : return WAIT_MORE_EVENT");
					connectStatus.setStatus(Status.WAIT_MORE_EVENT);
					return connectStatus;
				}
			}
		}
		LOGGER.trace("return : wait more event");
		connectStatus.setStatus(Status.WAIT_MORE_EVENT);
		return connectStatus;

	}

	private ActionStatus nextActionCheckMetaEvent(AciResp aciResp) {
		String subEventCodeName = AciRespManager.getSubEventCodeName(aciResp);
		String handle;
		// Other LE meta sub-events, such as advertising reports, keep the action waiting.
		if (subEventCodeName.equals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name())) {
			// The handle must be stored from the event's parameters before the comparison below,
			// since the field was cleared to an empty string at construction.
			catchDataOfDevice(aciResp);
			handle = AciRespManager.getConnectionHandleValue(aciResp);
			if (peerDevice.getConnectionHandle().equals(handle)) {
				LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle match");
				LOGGER.debug("return : HCI_LE_CONNECTION_COMPLETE_EVENT - Move to CONNECTED state");
				peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
				connectStatus.setStatus(Status.ACTION_COMPLETED);
				return connectStatus;
			} else {
				LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle do not match");
				connectStatus.setStatus(Status.WAIT_MORE_EVENT);
				return connectStatus;
			}
		}
		LOGGER.trace("return : wait more event");
		connectStatus.setStatus(Status.WAIT_MORE_EVENT);

		return connectStatus;
	}

	private void addGAPConnectionAciCmd() {
		AciCmd newAciCmd;

		// The eleven fields fill all 24 bytes with no gap (2+2+1+6+1+2+2+2+2+2+2); only the
		// address type at offset 4 and the 6-byte peer address at offset 5 come from the device,
		// and the rest are fixed constants.
		byte[] param= new byte[24];
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 0,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2), 0, param, 2,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddressType(), 1), 0, param, 4,
                1);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddress(), 6), 0, param, 5,
                6);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x00", 1), 0, param, 11,
                1);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x040", 2), 0, param, 12,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x040", 2), 0, param, 14,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x0000", 2), 0, param, 16,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x015E", 2), 0, param, 18,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x0015", 2), 0, param, 20,
                2);
		System.arraycopy(
				GenericFunctions.getBytesFromHexadecimalString("0x0015", 2), 0, param, 22,
                2);
		newAciCmd = new AciCmd(EGAPCmd.ACI_GAP_CREATE_CONNECTION, param);
			
		// The command is handed to the command object to send, not sent here; its responses come
		// back through nextAction.
		dtCmdObject.setAdditionnalCommand(newAciCmd);
		LOGGER.debug("ACI_GAP_CREATE_CONNECTION AciCmd is added for the device [" + peerDevice.getName() + "] ");
	}

	private void catchDataOfDevice(AciResp aciResp) {
		LOGGER.trace("BEGIN");
		String param;
		EHciEventParameters parameter;

		// Each element's parameter name is matched against the enum names ignoring case, and names
		// with no match are skipped.
		for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
			param = line_parameter.getParameters();
			LOGGER.debug("Param = " + param);

			parameter = null;

			for (EHciEventParameters candidate : EHciEventParameters.values()) {
				if (line_parameter.getParameters().equalsIgnoreCase(candidate.name())) {
					parameter = candidate;
					break;
				}
			}
			if (parameter != null) {
				switch (parameter) {
				case ADDRESS_TYPE:
				case SUBEVENT_CODE:
				case ROLE:
				case PEER_ADDRESS_TYPE:
				case CONN_LATENCY:
				case CONN_INTERVAL:
				case SUPERVISION_TIMEOUT:
				case MASTER_CLOCK_ACCURACY:
				case STATUS:
				case PEER_ADDRESS:
					// Do Nothing
					break;
				// If several elements carry a connection handle, the last one read is kept.
				case CONNECTION_HANDLE:
					peerDevice.setConnectionHandle(GenericFunctions.convertRawToString(line_parameter.getValue()));
					LOGGER.debug("Connection Handle = [" + peerDevice.getConnectionHandle() + "]");
					break;
				default:
					LOGGER.warn("Unexpected value in switch case" + parameter);
					break;
				}
			}
		}
	}
}
