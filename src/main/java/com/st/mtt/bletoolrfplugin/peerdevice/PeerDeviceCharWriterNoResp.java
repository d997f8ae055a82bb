/*
 * Writes a characteristic value with a write-without-response command. It reuses the writer's
 * fields and takeOver but reads responses differently. Completion comes from the local
 * command-complete event, not a GATT procedure. A vendor event with the
 * ACI_GATT_TX_POOL_AVAILABLE_EVENT ecode re-queues the same command and asks the caller to send
 * it. There is no connection-handle filter up front, and a failed status counts only on a
 * command-complete event while WRITING, or when the response is not handled by the WRITING switch.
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

public class PeerDeviceCharWriterNoResp extends PeerDeviceCharWriter implements PeerDeviceActionItf {

    /**
     * Constructor to Init a PeerDeviceCharWriterNoResp.
     * String conversion to Byte array for the attribute value
     */
    public PeerDeviceCharWriterNoResp(PeerDevice peerDevice, String writeCharHandle,
                                      int attributeValLength, String attributeVal,
                                      ItfAciCmd dtCmdObject) {
        // Runs after the parent's protected no-argument constructor, so every field is set here,
        // and the command comes from this class's own builder.
        this.peerDevice  		= peerDevice;
        this.dtCmdObject		= dtCmdObject;

        /* update Status */
        this.writeStatus		= new ActionStatus("", Status.WAIT_MORE_EVENT);
        /* create AciCmd */
        createWriteAciCmd(writeCharHandle, attributeValLength,
                GenericFunctions.getBytesFromHexadecimalString(attributeVal, attributeValLength));
    }

    /**
     * Constructor to Init a PeerDeviceCharWriterNoResp with a Byte array attribute value.
     */
    public PeerDeviceCharWriterNoResp(PeerDevice peerDevice, String writeCharHandle,
                                      int attributeValLength, byte[] attributeVal,
                                      ItfAciCmd dtCmdObject) {
        // Same as the String constructor, except that the bytes are used as given; the array must
        // hold attributeValLength bytes.
        this.peerDevice  		= peerDevice;
        this.dtCmdObject		= dtCmdObject;

        /* update Status */
        this.writeStatus		= new ActionStatus("", Status.WAIT_MORE_EVENT);

        /* create AciCmd */
        createWriteAciCmd(writeCharHandle, attributeValLength, attributeVal);
    }

    /* (non-Javadoc)
     * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#nextAction(com.st.mtt.bletoolaciprotocol.AciResp)
     */
    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        EHCIEvents 	hciEvent;
        String		cmdStatus;
        String		eCodeValue;

        /* get type and value from aciResp */
        String eventName = AciRespManager.getEventCodeName(aciResp);

        // The ecode is read for every response, not only for vendor events.
        eCodeValue = AciRespManager.getEcodeValue(aciResp);

        LOGGER.trace("BEGIN PeerDeviceWriter nextAction");

        cmdStatus = AciRespManager.getStatus(aciResp);

        LOGGER.debug("Status is [" + cmdStatus + "] and eventName is [" + eventName + "]");

        hciEvent = null;
        // Stops at the first literal that matches; no match leaves hciEvent null.
        for (EHCIEvents c : EHCIEvents.values()) {
            if (eventName.equals(c.getLiteral())) {
                hciEvent=c;
                break;
            }
        }

        // Outside WRITING, or for an unknown event, a failed status becomes CMD_STATUS_ERROR
        // without any change to the peer state.
        if ((this.peerDevice.getState() == PeerDevice.DeviceState.WRITING && hciEvent != null)) {
            LOGGER.debug("The write and the Switch eventName is [" + eventName + "]");
            switch (hciEvent) {
                case HCI_COMMAND_COMPLETE_EVENT:
                    // Success on command complete finishes the write at once; no later event is
                    // waited for, and the peer goes back to CONNECTED.
                    if (ConstantsDef.ACI_RESP_SUCCESS.equals(cmdStatus)) {
                        this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
                        this.writeStatus.setStatus(Status.ACTION_COMPLETED);
                        return this.writeStatus;
                    }
                    // The status literal "0x64" is not treated as a failure: the watchdog is
                    // cancelled and restarted with its long timeout, and the peer stays in
                    // WRITING.
                    if("0x64".equals(cmdStatus)){
                        /* restart the watchdog with a longer timeout */
                        AciWatchdog.cancel();
                        AciWatchdog.start(AciWatchdog.Timeout.LONG_TIMEOUT);
                        this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return this.writeStatus;
                    }
                    // Any other status fails the write but leaves the peer in WRITING.
                    this.writeStatus.setStatus(Status.CMD_STATUS_ERROR);
                    return this.writeStatus;
                case HCI_VENDOR_EVENT: {
                    // Re-queues the same prebuilt command and returns SEND_NEXT_CMD with the peer
                    // still WRITING, so the resent command's completion is matched by a later
                    // call. Other vendor events leave the braces and fall through to the wait
                    // below.
                    if (ConstantsDef.ACI_GATT_TX_POOL_AVAILABLE_EVENT.equals(eCodeValue)) {
                        this.dtCmdObject.setAdditionnalCommand(writeAciCmd);
                        this.writeStatus.setStatus(Status.SEND_NEXT_CMD);
                        return this.writeStatus;
                    }
                }
                /* wait more event */
                LOGGER.trace("return : wait more event");
                this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                return this.writeStatus;

                // Only a disconnection on this peer's own handle ends the write, as
                // PEER_DISCONNECTION; another handle falls into the default case and waits.
                case HCI_DISCONNECTION_COMPLETE_EVENT:
                    /* Compare the connectionHandle of the Peer device */
                    if (this.peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp))) {
                        this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                        this.writeStatus.setStatus(Status.PEER_DISCONNECTION);
                        return this.writeStatus;
                    }

                default:
                    LOGGER.trace("default case : return WAIT_MORE_EVENT");
                    this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.writeStatus;
            }
        }
        else if (!ConstantsDef.ACI_RESP_SUCCESS.equals(cmdStatus)) {
            this.writeStatus.setStatus(Status.CMD_STATUS_ERROR);
            return this.writeStatus;
        }

        /* wait more event */
        LOGGER.trace("return : wait more event");
        this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
        return this.writeStatus;
    }

    /********************************************
     * Private Methods
     ********************************************/
    /**
     * Create the AciCmd to write the data of specified char handle
     *
     * @param attrHandle
     * @param attributeValLength
     * @param attributeVal
     */
    private void createWriteAciCmd(String attrHandle, int attributeValLength,
                                   byte[] attributeVal) {
        // Same 2+2+1+value layout as the parent's builder; this private copy differs only in the
        // command type, and the constructors above call this one.
        final int CONNHANDLE_LEN = 2;
        final int ATTRHANDLE_LEN = 2;
        final int BYTE_LEN 		= 1;

        // create byte[] param
        byte[] param = new byte[CONNHANDLE_LEN + ATTRHANDLE_LEN +
                BYTE_LEN + attributeValLength];

        /* Set Connection Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(this.peerDevice.getConnectionHandle()   , CONNHANDLE_LEN), 0, param, 0, CONNHANDLE_LEN);

        /* Set Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(attrHandle, ATTRHANDLE_LEN), 0, param, CONNHANDLE_LEN, ATTRHANDLE_LEN);

        /* Set Value Length - 1 Bytes */
        param[CONNHANDLE_LEN + ATTRHANDLE_LEN] = (byte) attributeValLength;

        /* Set attribute value - Attribute value length Bytes */
        System.arraycopy(attributeVal, 0, param, CONNHANDLE_LEN + ATTRHANDLE_LEN + BYTE_LEN, attributeValLength);

        // create writeAciCmd
        this.writeAciCmd = new AciCmd(EGATTCmd.ACI_GATT_WRITE_WITHOUT_RESP, param);
        LOGGER.debug("ACI_GATT_WRITE_WITHOUT_RESP AciCmd is added for the device ["
                + this.peerDevice.getName() + "]");
    }
}
