/*
 * Waits on a connected peer for an indication and answers it with a confirmation. takeOver
 * restarts the shared watchdog with the long timeout, and nextAction then reads each response,
 * reusing the single waitStatus object. A vendor event carrying the indication code on this
 * device's handle stops the watchdog, queues a confirm-indication command and returns
 * SEND_NEXT_CMD. The wait ends on the next command status or complete event, or on a disconnection
 * on the matching handle.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDeviceWaitIndicate implements PeerDeviceActionItf {

    /**
     * Fields are protected and non-final so subclasses can reuse them.
     */
    protected PeerDevice peerDevice;
    protected final static Logger LOGGER = LogManager.getLogger(PeerDeviceWaitIndicate.class.getName());
    protected ItfAciCmd dtCmdObject;
    protected final ActionStatus waitStatus;

    public PeerDeviceWaitIndicate(PeerDevice peerDevice, ItfAciCmd dtCmdObject) {
	this.peerDevice = peerDevice;
	this.dtCmdObject = dtCmdObject;
	this.waitStatus = new ActionStatus("", Status.WAIT_MORE_EVENT);
    }

    @Override
    public void takeOver() {
	LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
	// Cancelling first keeps an earlier watchdog run from expiring during this wait.
	AciWatchdog.cancel();
	AciWatchdog.start(AciWatchdog.Timeout.LONG_TIMEOUT);
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
	String eventName;
	eventName = AciRespManager.getEventCodeName(aciResp);
	LOGGER.trace("BEGIN PeerDeviceWriter nextAction");

	// Only logged; unlike the connect action, a failed status does not end the wait here.
	String lastStatus = AciRespManager.getStatus(aciResp);
	LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");

	EHCIEvents hciEvent = null;
	for (EHCIEvents candidate : EHCIEvents.values()) {
	    if (eventName.equals(candidate.getLiteral())) {
		hciEvent = candidate;
		break;
	    }
	}
	if (hciEvent != null) {
	    LOGGER.debug("The Switch eventName is " + "[" + eventName + "]");
	    switch (hciEvent) {
	    case HCI_COMMAND_STATUS_EVENT:
	    case HCI_COMMAND_COMPLETE_EVENT:
		// Any command status or complete event (the confirmation's) ends the wait, with no
		// handle check; the link stays up (a disconnection has its own case below).
		peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
		waitStatus.setStatus(Status.ACTION_COMPLETED);
		return waitStatus;
	    case HCI_LE_META_EVENT:
		LOGGER.trace("return : wait more event");
		waitStatus.setStatus(Status.WAIT_MORE_EVENT);
		return waitStatus;
	    case HCI_VENDOR_EVENT:
		String eCodeValue = AciRespManager.getEcodeValue(aciResp);
		// Both the handle and the event code must match; vendor events for other links or other
		// codes are ignored.
		if (peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))
			&& eCodeValue.equals(ConstantsDef.ACI_GATT_INDICATION_EVENT)) { // indication event code
		    LOGGER.debug("INDICATION RECEIVED");
		    AciWatchdog.cancel();
		    createConfirmIndicateAciCmd();
		    waitStatus.setStatus(Status.SEND_NEXT_CMD);
		    return waitStatus;
		}
		LOGGER.trace("return : wait more event");
		waitStatus.setStatus(Status.WAIT_MORE_EVENT);
		return waitStatus;
	    case HCI_DISCONNECTION_COMPLETE_EVENT:
		// A disconnection on another handle has no break and falls into the default case, so the
		// wait goes on.
		if (peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))) {
		    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
		    waitStatus.setStatus(Status.ACTION_COMPLETED);
		    return waitStatus;
		}

	    default:
		LOGGER.trace("default case : return WAIT_MORE_EVENT");
		waitStatus.setStatus(Status.WAIT_MORE_EVENT);
		return waitStatus;
	    }
	}
	LOGGER.trace("return : wait more event");
	waitStatus.setStatus(Status.WAIT_MORE_EVENT);
	return waitStatus;
    }

    protected void createConfirmIndicateAciCmd() {
	AciCmd newAciCmd;
	byte[] param= new byte[2];
	// The connection handle string is written as 2 bytes, which form the whole parameter buffer.
	GenericFunctions.paramCopyBytesFromHexadecimalString(peerDevice.getConnectionHandle(), 2,
                param, 0);
	newAciCmd = new AciCmd(EGATTCmd.ACI_GATT_CONFIRM_INDICATION, param);

	dtCmdObject.setAdditionnalCommand(newAciCmd);
	LOGGER.debug("ACI_GATT_CONFIRM_INDICATION AciCmd is added for the device " + "[" + peerDevice.getName() + "]");
    }

}
