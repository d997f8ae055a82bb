/*
 * Writes one characteristic value to a connected peer and waits for the GATT procedure to finish.
 * Either public constructor assembles the write command from the connection handle, the
 * characteristic handle, a one-byte length and the value bytes. takeOver queues the command and
 * moves the peer from CONNECTED to WRITING. nextAction then takes each ACI response and returns
 * the shared ActionStatus until the procedure completes, a status fails or the peer disconnects.
 * The flow matches the reader's, except that no value is stored. The protected no-argument
 * constructor leaves every field unset for a subclass to fill.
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

public class PeerDeviceCharWriter implements PeerDeviceActionItf {

    protected static final Logger LOGGER = LogManager.getLogger(PeerDeviceCharWriter.class.getName());

    protected PeerDevice			peerDevice;

    protected AciCmd				writeAciCmd;

    protected ItfAciCmd				dtCmdObject;

    /**
     * Returned by every nextAction call; this class never sets its result value, so it stays
     * empty.
     */
    protected ActionStatus writeStatus;

    /**
     * Records a GATT error response so that the next procedure-complete event reports
     * CMD_STATUS_ERROR; it is cleared when that report is made.
     */
    protected boolean				errorOccured;

    /********************************************
     * Public Methods
     ********************************************/

    protected PeerDeviceCharWriter()  {
        //Protected constructor
    }

    /**
     * Default constructor to Init a PeerDeviceCharWriter.
     *
     * @param peerDevice
     * @param writeCharHandle
     * @param attributeValLength
     * @param attributeVal
     */
    public PeerDeviceCharWriter(PeerDevice peerDevice, String writeCharHandle,
                                int attributeValLength, byte[] attributeVal,
                                ItfAciCmd dtCmdObject) {
        // The value array must hold at least attributeValLength bytes, because exactly that many
        // are copied; System.arraycopy throws IndexOutOfBoundsException on a shorter array.
        this.errorOccured = false;

        this.peerDevice  		= peerDevice;
        this.dtCmdObject		= dtCmdObject;

        /* update Status */
        this.writeStatus		= new ActionStatus("", Status.WAIT_MORE_EVENT);
    /* create AciCmd */
        createWriteAciCmd(writeCharHandle, attributeValLength, attributeVal);
    }

    /**
     * Write command with a String attribute value.
     *
     * The String is converted to a Byte array
     *
     * @param peerDevice
     * @param writeCharHandle
     * @param attributeValLength
     * @param attributeVal
     */
    public PeerDeviceCharWriter(PeerDevice peerDevice, String writeCharHandle,
                                int attributeValLength, String attributeVal,
                                ItfAciCmd dtCmdObject) {
        // The hex string is converted to exactly attributeValLength bytes, then the same command
        // layout is built; errorOccured keeps its default of false.
        this.peerDevice  		= peerDevice;
        this.dtCmdObject		= dtCmdObject;

        /* update Status */
        this.writeStatus		= new ActionStatus("", Status.WAIT_MORE_EVENT);

        createWriteAciCmd(	writeCharHandle, attributeValLength,
                GenericFunctions.getBytesFromHexadecimalString(attributeVal, attributeValLength));
    }

    /* (non-Javadoc)
     * @see com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf#takeOver()
     */
    @Override
    public void takeOver() {
        LOGGER.info("TAKE OVER address :" + peerDevice.getAddress());
        /* check current state */
        if(peerDevice.getState().equals(PeerDevice.DeviceState.CONNECTED)) {
            // Only a CONNECTED peer gets the command queued and moves to WRITING; otherwise
            // nothing is sent, and later calls yield only WAIT_MORE_EVENT or CMD_STATUS_ERROR.
            this.dtCmdObject.setAdditionnalCommand(writeAciCmd);
            peerDevice.setState(PeerDevice.DeviceState.WRITING);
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

        LOGGER.trace("BEGIN PeerDeviceWriter nextAction");

        cmdStatus = AciRespManager.getStatus(aciResp);

        /* Compare the connectionHandle of the Peer device */
        if ((!"".equals(AciRespManager.getConnectionHandleValue(aciResp))) &&
                (!this.peerDevice.getConnectionHandle().equals(AciRespManager.getConnectionHandleValue(aciResp)))) {
            // Ignores responses tagged with another peer's connection handle; an empty handle lets
            // the response through to the checks below.
            this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
            return this.writeStatus;
        }

        LOGGER.debug("Status is [" + cmdStatus + "] and eventName is [" + eventName + "]");

        // check the received status of the given cmd
        if (!ConstantsDef.ACI_RESP_SUCCESS.equals(cmdStatus)) {
            // A failed status ends the write immediately, whatever the event and the current
            // state, and puts the peer back to CONNECTED.
            this.writeStatus.setStatus(Status.CMD_STATUS_ERROR);
            this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
            return this.writeStatus;
        }

        hciEvent = null;
        // Without a break, the last matching literal is kept; no match leaves hciEvent null, so
        // the response is simply waited past.
        for (EHCIEvents c : EHCIEvents.values()) {
            if (eventName.equals(c.getLiteral())) {
                hciEvent=c;
            }
        }

        if ((this.peerDevice.getState() == PeerDevice.DeviceState.WRITING && hciEvent != null)) {
            LOGGER.debug("The Connection is on going and the Switch eventName is [" + eventName + "]");
            switch (hciEvent) {
                // These acknowledgements do not end the write; only the vendor procedure-complete
                // event or a disconnection does.
                case HCI_COMMAND_STATUS_EVENT:
                case HCI_COMMAND_COMPLETE_EVENT:
                    /* wait more event */
                case HCI_LE_META_EVENT:
                    LOGGER.trace("return : wait more event");
                    this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.writeStatus;

                case HCI_VENDOR_EVENT: {
                    // Example: an error response then procedure complete returns CMD_STATUS_ERROR
                    // and resets the flag, while procedure complete alone returns
                    // ACTION_COMPLETED; in both cases the peer is back to CONNECTED first. Other
                    // ecodes keep waiting.
                    String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                    // parse the received Value
                    if (eCodeValue.equals(ConstantsDef.ACI_GATT_PROC_COMPLETE_EVENT)) {
                        LOGGER.debug("ACI_GATTPROC_COMPLETE_EVENT - SEND_NEXT_CMD");
                        this.peerDevice.setState(PeerDevice.DeviceState.CONNECTED);
                        if(this.errorOccured == true) {
                            this.errorOccured = false;
                            this.writeStatus.setStatus(Status.CMD_STATUS_ERROR);
                        }
                        else this.writeStatus.setStatus(Status.ACTION_COMPLETED);
                        return this.writeStatus;
                    }
                    else if (eCodeValue.equals(ConstantsDef.ACI_GATT_ERROR_RESP_EVENT))
                        this.errorOccured = true;
                    /* wait more event */
                    LOGGER.trace("return : wait more event");
                    this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.writeStatus;
                }

                case HCI_DISCONNECTION_COMPLETE_EVENT: {
                    // A disconnection during the write is reported as ACTION_COMPLETED; only the
                    // NOT_CONNECTED peer state tells it apart from a successful write.
                    this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    this.writeStatus.setStatus(Status.ACTION_COMPLETED);
                    return this.writeStatus;
                }

                default:
                    LOGGER.trace("default case : return WAIT_MORE_EVENT");
                    this.writeStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return this.writeStatus;
            }
        }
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
        // Layout: connection handle (2 bytes), characteristic handle (2), value length (1), then
        // the value. Example: a 3-byte value gives an 8-byte array, with the length at offset 4
        // and the value at 5-7. The length is cast to byte, so only its low 8 bits are kept: 200
        // is stored as 0xC8.
        final int CONNHANDLE_LEN = 2;
        final int ATTRHANDLE_LEN = 2;
        final int BYTE_LEN 		= 1;

        // create byte[] param
        byte[] param = new byte[CONNHANDLE_LEN + ATTRHANDLE_LEN +
                BYTE_LEN + attributeValLength];

        /* Set Connection Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(this.peerDevice.getConnectionHandle(), CONNHANDLE_LEN), 0, param, 0, CONNHANDLE_LEN);

        /* Set Handle - 2 Bytes */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString(attrHandle, ATTRHANDLE_LEN), 0, param, CONNHANDLE_LEN, ATTRHANDLE_LEN);

        /* Set Value Length - 1 Bytes */
        param[CONNHANDLE_LEN + ATTRHANDLE_LEN] = (byte) attributeValLength;

        /* Set attribute value - Attribute value length Bytes */
        System.arraycopy(attributeVal, 0, param, CONNHANDLE_LEN + ATTRHANDLE_LEN + BYTE_LEN, attributeValLength);

        // create writeAciCmd
        this.writeAciCmd = new AciCmd(EGATTCmd.ACI_GATT_WRITE_CHAR_VALUE, param);
        LOGGER.debug("ACI_GATT_WRITE_CHAR_VALUE AciCmd is added for the device ["
                + this.peerDevice.getName() + "]");
    }

}
