/*
 * Reads one characteristic value from a connected peer. The constructor builds the read command
 * from the peer's connection handle and the characteristic handle. takeOver queues that command
 * and moves the peer from CONNECTED to READING. nextAction is then called with each ACI response
 * and returns the same ActionStatus object, updated each time. The peer's state serves as the step
 * marker: apart from a failed status, responses only move the read forward while it is READING,
 * and completion, error or disconnection move the peer out of it.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDeviceCharReader implements PeerDeviceActionItf {
    protected static final Logger LOGGER = LogManager.getLogger(PeerDeviceCharReader.class.getName());

    protected PeerDevice			peerDevice;

    protected AciCmd				readAciCmd;

    protected ItfAciCmd				dtCmdObject;

    /**
     * Returned by every nextAction call; its result value keeps the last read response, so the
     * caller gets it together with ACTION_COMPLETED.
     */
    protected ActionStatus			readStatus;

    /**
     * Set by a GATT error response and held until the procedure-complete event, which then reports
     * CMD_STATUS_ERROR and clears it.
     */
    protected boolean				errorOccured;

    /********************************************
     * Public Methods
     ********************************************/
    /**
     * Constructor to Init a PeerDeviceCharReader.
     *
     * @param peerDevice
     * @param charReadHandle
     * @param dtCmdObject
     */
    public PeerDeviceCharReader(PeerDevice peerDevice, String charReadHandle,
                                ItfAciCmd dtCmdObject) {
        // The command is built here from the peer's current connection handle, so the peer must
        // already hold its handle when the reader is created.
        this.errorOccured = false;

        this.peerDevice  		= peerDevice;
        this.dtCmdObject		= dtCmdObject;

        /* update Status */
        readStatus				= new ActionStatus("", Status.WAIT_MORE_EVENT);

    /* create AciCmd */
        createReadAciCmd(charReadHandle);
    }

    /* (non-Javadoc)
     * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#takeOver()
     */
    @Override
    public void takeOver() {
        // Only a CONNECTED peer gets the command queued; in any other state nothing is sent, and
        // later calls return only WAIT_MORE_EVENT or CMD_STATUS_ERROR.
        LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
            /* check current state */
        if(peerDevice.getState().equals(PeerDevice.DeviceState.CONNECTED)) {
            // The switch to READING follows the queuing so that nextAction accepts the responses
            // this command triggers.
            dtCmdObject.setAdditionnalCommand(this.readAciCmd);
            this.peerDevice.setState(PeerDevice.DeviceState.READING);
        }
    }

    /* (non-Javadoc)
     * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#nextAction(com.st.mtt.bletoolaciprotocol.AciResp)
     */
    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        EHCIEvents 	hciEvent;
        String		cmdStatus;

        /* get type and value from aciResp */
        String eventName = AciRespManager.getEventCodeName(aciResp);

        LOGGER.trace("BEGIN PeerDeviceCharReader nextAction");

        cmdStatus = AciRespManager.getStatus(aciResp);

        /* Compare the connectionHandle of the Peer device */
        if ((!"".equals(AciRespManager.getConnectionHandleValue(aciResp))) &&
                (!this.peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp)))) {
            // Ignores responses that carry another peer's connection handle; a response with an
            // empty handle goes on to the checks below.
            this.readStatus.setStatus(Status.WAIT_MORE_EVENT);
            return this.readStatus;
        }

        LOGGER.debug("Status is [" + cmdStatus + "] and eventName is [" + eventName + "]");

        // A failed status ends the read before the event type is looked at, in any state, and puts
        // the peer back to CONNECTED.
        if (!ConstantsDef.ACI_RESP_SUCCESS.equals(cmdStatus)) {
            this.readStatus.setStatus(Status.CMD_STATUS_ERROR);
            this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
            return this.readStatus;
        }

        hciEvent = null;
        // No break, so the last matching literal wins; with no match hciEvent stays null and the event
        // only waits.
        for (EHCIEvents c : EHCIEvents.values()) {
            if (eventName.equals(c.getLiteral())) {
                hciEvent=c;
            }
        }

        // Only a read in progress acts on events; another state or an unrecognised event name ends
        // in the final WAIT_MORE_EVENT.
        if ((this.peerDevice.getState() == PeerDevice.DeviceState.READING && hciEvent != null)) {
            LOGGER.debug("The Reading is on going and the Switch eventName is [" + eventName + "]");
            switch (hciEvent) {
                // These acknowledgements do not finish the read; the value and the end both arrive
                // as vendor events.
                case HCI_COMMAND_STATUS_EVENT:
                case HCI_COMMAND_COMPLETE_EVENT:
                    /* wait more event */
                case HCI_LE_META_EVENT:
                    LOGGER.trace("return : wait more event");
                    this.readStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.readStatus;

                case HCI_VENDOR_EVENT: {
                    // Example: a read response followed by procedure complete gives
                    // ACTION_COMPLETED with the attribute value stored; an error response followed
                    // by procedure complete gives CMD_STATUS_ERROR.
                    String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                    // parse the received Value
                    // parse Value if CHAR_VALUE only
                    if (eCodeValue.equals(ConstantsDef.ACI_ATT_READ_RESP_EVENT)) {
                        LOGGER.debug("ACI_ATT_READ_RESP_EVENT");
                        this.readStatus.setResultValue(AciRespManager.getAttributeValue(aciResp));
                    }
                    else if (eCodeValue.equals(ConstantsDef.ACI_GATT_PROC_COMPLETE_EVENT)) {
                        LOGGER.debug("ACI_GATT_PROC_COMPLETE_EVENT");
                        if ( this.errorOccured == true ) {
                            this.readStatus.setStatus(Status.CMD_STATUS_ERROR);
                            this.errorOccured = false;
                        }
                        else
                            this.readStatus.setStatus(Status.ACTION_COMPLETED);
                        this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
                        return this.readStatus;
                    }
                    else if (eCodeValue.equals(ConstantsDef.ACI_GATT_ERROR_RESP_EVENT))
                        this.errorOccured = true;

                    /* wait more event */
                    LOGGER.trace("return : wait more event");
                    this.readStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.readStatus;
                }

                case HCI_DISCONNECTION_COMPLETE_EVENT: {
                    // A disconnection ends the read as ACTION_COMPLETED, not as an error; only the
                    // NOT_CONNECTED peer state tells it apart from a successful read.
                    this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    this.readStatus.setStatus(Status.ACTION_COMPLETED);
                    return this.readStatus;
                }

                default:
                    LOGGER.trace("default case : return WAIT_MORE_EVENT");
                    this.readStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.readStatus;
            }
        }
        LOGGER.trace("return : wait more event");
        this.readStatus.setStatus(Status.WAIT_MORE_EVENT);
        return this.readStatus;
    }

    /********************************************
     * Private Methods
     ********************************************/
    /**
     * Create the AciCmd to read the data of specified char handle
     *
     * @param attrHandle
     */
    private void createReadAciCmd(String attrHandle) {
        final int CONNHANDLE_LEN = 2;
        final int CHARHANDLE_LEN = 2;

        // Parameter layout, 4 bytes: connection handle at offsets 0-1 and characteristic handle at
        // 2-3, each converted from its hex string to exactly 2 bytes.
        byte[] param = new byte[CONNHANDLE_LEN + CHARHANDLE_LEN];

        /* Set Connection Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(this.peerDevice.getConnectionHandle(), CONNHANDLE_LEN), 0, param, 0, CONNHANDLE_LEN);

        /* Set Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(attrHandle, CHARHANDLE_LEN), 0, param, CONNHANDLE_LEN, CHARHANDLE_LEN);

        this.readAciCmd = new AciCmd(EGATTCmd.ACI_GATT_READ_CHAR_VALUE, param);
        LOGGER.debug("ACI_GATT_READ_CHAR_VAL AciCmd is added for the device ["
                + this.peerDevice.getName() + "]");

    }
}
