/*
 * Drives one connection to a BLE peer through a fixed sequence: create the connection, discover
 * primary services, then characteristics, then descriptors, then terminate the link. The
 * constructor queues the connection command, takeOver hands it to the ItfAciCmd object, and each
 * incoming AciResp then goes to nextAction, which picks a per-state handler from the PeerDevice
 * state. A handler that sees the GATT procedure finish for the stored connection handle advances
 * the state and hands over the next command; response events that arrive in between are parsed by
 * the catchData methods into the peer's profile. Every handler reports through one shared
 * ActionStatus that is changed and returned on each call, and the handle learned at connection
 * time gates every later event.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EGAPCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.EHCIEventsLeMeta;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.dtcmd.ItfAciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.SortedSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as a state machine keyed on PeerDevice.DeviceState. The discovery handlers and catchData
 * parsers are protected, so a subclass can override them; the connection handler, the
 * disconnection handler and the connection command builder are private.
 */
public class PeerDeviceBuilder implements PeerDeviceActionItf {
    private static final Logger
            LOGGER = LogManager.getLogger(PeerDeviceBuilder.class.getName());
    //TODO review all those string!
    private static final String HANDLE_UNMATCH = "Handle do not match ";
    /**
     * Log message fragments shared by the handlers below; they are used only in logger calls and
     * never affect control flow.
     */
    private static final String HANDLE_MATCH = "Handle match ";
    private static final String ONGOING_CONNECTION = "The Connection is on going and the Switch eventName is [";
    private static final String READ_GRP_EVENT_DATA_SERV = "READ_BY_GROUP_TYPE_RESP_EVENT - catch data of service ";
    private static final String READ_GRP_EVENT_HANDLE_UNMATCH = "READ_BY_GROUP_TYPE_RESP_EVENT - Handle do not match ";
    private static final String GATT_PROC_COMPLETE_HANDLE_MATCH = "ACI_GATT_PROC_COMPLETE_EVENT, Handle match ";
    private static final String GATT_PROC_COMPLETE_HANDLE_UNMATCH = "ACI_GATT_PROC_COMPLETE_EVENT, Handle do not match ";
    private static final String PEER_DISCONNECT_HANDLE_MATCH = "Handle match , return : PEER_DISCONNECTION";
    private static final String EVT_PARAM_NOT_MANAGED = "Event param not managed ";
    private static final String EVT_CODE_NOT_FOUND = "Event code not found ";
    private static final String ATTR_LIST = "] attributeList= [";
    private static final String TOTAL_ATTR_SIZE = "totalAttributeSize = [";
    private static final String ONE_ATTR_SIZE = "] oneAttributeSize = [";
    private static final String WRONG_HANDLE = "Wrong handle";
    private static final String WITH_CONNECTION_HANDLE = "] with connectionHandle = [";

    /**
     * Leaves peerDevice and dtCmdObject null and queues no command. A subclass using it must
     * assign both before nextAction reaches its state switch, and takeOver would only log that the
     * queue is empty.
     */
    protected PeerDeviceBuilder() {
    }

    /**
     * Set true once a parsed service list contains the OTA service UUID. Nothing in this class
     * clears it, so it reports whether the service was seen at any point during this builder's
     * life.
     */
    protected boolean otaServiceAvailable = false;

    /**
     * Set true when characteristic or descriptor parsing finds the OTA reboot request UUID; like
     * the service flag, it is never reset here.
     */
    protected boolean otaCharAvailable = false;

    /**
     * Empty until catchDataOfDevice reads it from the connection-complete event. Every discovery
     * and terminate method refuses to build a command while it is empty, and every handler
     * compares incoming event handles against it.
     */
    protected String connectionHandle = "";
    /**
     * Overwritten by nextAction with the status of each response, and again by catchDataOfDevice
     * when the connection event carries a STATUS parameter.
     */
    protected String lastStatus = ConstantsDef.ACI_RESP_SUCCESS;

    /**
     * Outgoing command queue. Each discovery and terminate method adds its command and polls the
     * head straight back out. That hands over the new command only if takeOver has already removed
     * the connection command queued by the constructor.
     */
    protected final LinkedList<AciCmd> aciCmdList =
            new LinkedList<AciCmd>();
    /**
     * Filled from the profile's handle list at the moment descriptor discovery is queued.
     */
    protected SortedSet<Integer> deviceHandleList;
    protected PeerDevice peerDevice;
    /**
     * Every command leaves this class through this object's setAdditionnalCommand; the class
     * builds commands but delegates their delivery.
     */
    protected ItfAciCmd dtCmdObject;

    /**
     * Starts in NOT_CONNECTED and queues the connection command without handing it over; nothing
     * reaches the controller until takeOver is called.
     */
    public PeerDeviceBuilder(String address,
                             String addressType,
                             String data,
                             ItfAciCmd dtCmdObject)
    { //TODO the DeviceAddress should be a address type
        this.peerDevice = new PeerDevice(address, addressType, data);
        this.dtCmdObject = dtCmdObject;
        // NOT_CONNECTED has no case in nextAction, so any event that arrives before takeOver falls
        // to the default branch and only yields WAIT_MORE_EVENT.
        this.peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
        createGAPConnectionAciCmd();
    }

    /**
     * Reports the flag set by catchDataOfServices; it stays false until a services response for
     * this connection has been parsed.
     */
    public boolean isOtaServices() {
        return otaServiceAvailable;
    }

    /**
     * Reports the flag set by catchDataOfCharacteristics or catchDataOfDescriptor.
     */
    public boolean isOtaCharacteristics() {
        return otaCharAvailable;
    }

    /**
     * Single status object returned by every nextAction call. Callers receive the same instance
     * each time, so a reference kept from one call changes on the next event. Its message stays
     * empty, because only setStatus is applied here.
     */
    protected ActionStatus buildStatus =
            new ActionStatus("", Status.WAIT_MORE_EVENT);


    /**
     * ACI_GAP_CREATE_CONNECTION
     */
    // TODO must be Create_connection_conection_completed ??

    private void createGAPConnectionAciCmd() {
        // Byte layout: scan interval 0-1, scan window 2-3, peer address type 4, peer address 5-10,
        // own address type 11, interval min 12-13, interval max 14-15, latency 16-17, supervision
        // timeout 18-19, and min and max CE length 20-23. The offsets must stay contiguous, or
        // every field after a change shifts.
        byte[] param = new byte[24];
        /**
         * leScanInterval         0x01D0
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2),
            0, param, 0, 2);
        /**
         * leScanWindow           0x01D0
         */

        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2),
            0, param, 2, 2);
        /**
         * addressType
         */
        System.arraycopy(
            GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddressType(), 1),
            0, param, 4, 1);
        /**
         * peerAddress
         */
        System.arraycopy(
            GenericFunctions.getBytesFromHexadecimalString(peerDevice.getAddress(), 6),
            0, param, 5, 6);
        /**
         * ownAddressType         0x00
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x00", 1),
            0, param, 11, 1);
        /**
         * connIntervalMin        0x0014
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0014", 2),
            0, param, 12, 2);
        /**
         * connIntervalMax        0x0028
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0028", 2),
            0, param, 14, 2);
        /**
         * connLatency            0x0000
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0000", 2),
            0, param, 16, 2);
        /**
         * supervisionTimeout     0x0064
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0064", 2),
            0, param, 18, 2);
        /**
         * minCeLength            0x0002
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0002", 2),
            0, param, 20, 2);
        /**
         * maxCeLength            0x0002
         */
        System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0002", 2),
            0, param, 22, 2);


        // Only queued here; takeOver later polls it and sets the CONNECTING state, which routes
        // the answer to nextActionNotConnected.
        aciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_CREATE_CONNECTION, param));
        LOGGER.debug("ACI_GAP_CREATE_CONNECTION AciCmd is added for "
            + "the address [" + peerDevice.getAddress() + "] param = [" + param + "]");
    }

    /**
     * ACI_GATT_DISC_ALL_PRIMARY_SERVICES on the current connection
     */

    protected void createDiscoveryAllPrimaryServices() {
        // Guards the whole step: without a handle from the connection-complete event, no command
        // is built and nothing is handed over.
        if (!"".equals(connectionHandle)) {
            // Two bytes, holding the connection handle converted from its hex string.
            byte[] param = new byte[2];
            System
                .arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2),
                    0, param, 0, 2);
            aciCmdList
                .add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_PRIMARY_SERVICES, param));
            LOGGER.info("ACI_GATT_DISC_ALL_PRIM_SERVICES AciCmd is added for "
                + "the address [" + peerDevice.getAddress() + WITH_CONNECTION_HANDLE + connectionHandle + "]");
            // pollFirst returns the queue head, which is the command just added only when the
            // connection command was already taken by takeOver.
            dtCmdObject.setAdditionnalCommand(aciCmdList.pollFirst());
        } else {
            LOGGER.error("Try list GATT service without Connection_Handle defined");
        }
    }

    protected void createDiscoveryAllCharacServices() {
        if (!"".equals(connectionHandle)) {
            // Six bytes: the connection handle, then the fixed values 0x0001 and 0xFFFF. The same
            // pair is sent on every call, regardless of which services were found.
            byte[] param = new byte[6];
            System
                .arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2),
                    0, param, 0, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0001", 2),
                0, param, 2, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0xFFFF", 2),
                0, param, 4, 2);
            aciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_OF_SERVICE, param));
            LOGGER.warn("ACI_GATT_DISC_ALL_CHARAC_OF_SERV AciCmd is added for "
                + "the address [" + peerDevice.getAddress() + WITH_CONNECTION_HANDLE + connectionHandle + "]");
            // Hands over the characteristic command right away; its responses arrive while the
            // state is CHARACTERISTICS_DISCOVERY_ONGOING, set by the caller just before.
            dtCmdObject.setAdditionnalCommand(aciCmdList.pollFirst());
        } else {
            LOGGER.error("Try list characteristics without Connection_Handle defined");
        }
    }

    protected void createDiscoveryAllDescriptors() {
        if (!"".equals(connectionHandle)) {
            // Taken before the command is queued, so it holds whatever the profile lists after
            // service and characteristic parsing.
            deviceHandleList = peerDevice.profile.listHandleInProfile();
            byte[] param = new byte[6];
            System
                .arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2),
                    0, param, 0, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0x0001", 2),
                0, param, 2, 2);
            System.arraycopy(GenericFunctions.getBytesFromHexadecimalString("0xFFFF", 2),
                0, param, 4, 2);
            aciCmdList.add(new AciCmd(EGATTCmd.ACI_GATT_DISC_ALL_CHAR_DESC, param));
            LOGGER.warn("ACI_GATT_DISC_ALL_CHAR_DESC AciCmd is added for "
                + "the address [" + peerDevice.getAddress() + WITH_CONNECTION_HANDLE + connectionHandle + "]");
            // Hands the descriptor command over; its FIND_INFO responses are routed to
            // nextActionDescriptorsDiscoveryOngoing.
            dtCmdObject.setAdditionnalCommand(aciCmdList.pollFirst());
        } else {
            LOGGER.error("Try list characteristics without Connection_Handle defined");
        }
    }


    /**
     * Builds three bytes: the two-byte connection handle followed by a fixed reason byte. Within
     * this class it is reached only when descriptor discovery completes.
     */
    private void terminateConnection() {
        if (!"".equals(connectionHandle)) {
            byte[] param = new byte[3];
            System
                .arraycopy(GenericFunctions.getBytesFromHexadecimalString(connectionHandle, 2),
                    0, param, 0, 2);
            // disconnection reason code
            param[2] = 0x13;
            aciCmdList.add(new AciCmd(EGAPCmd.ACI_GAP_TERMINATE, param));
            LOGGER.info("ACI_GAP_TERMINATE AciCmd with connectionHandle = [" + connectionHandle + "]");
            // Handed over immediately. The caller has already set DISCONNECTION_ONGOING, so the
            // resulting disconnection event is matched in nextActionDisconnectionOngoing.
            dtCmdObject.setAdditionnalCommand(aciCmdList.pollFirst());
        } else {
            LOGGER.error("Try create a GATT service without Connection_Handle defined");
        }
    }

    @Override
    public void takeOver() {
        LOGGER.warn("TAKE OVER address :" + this.peerDevice.getAddress());
        if (!aciCmdList.isEmpty()) {
            this.dtCmdObject.setAdditionnalCommand(aciCmdList.pollFirst());
            this.peerDevice.setState(PeerDevice.DeviceState.CONNECTING);
        } else {
            LOGGER.debug(" aciCmdList is empty");
        }
    }

    @Override
    public ActionStatus nextAction(AciResp aciResp) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.trace("BEGIN PeerDevice nextAction");
        lastStatus = AciRespManager.getStatus(aciResp);
        LOGGER.debug("Status is [" + lastStatus + "] and eventName is [" + eventName + "]");
        // Compared exactly with the success constant; any other status string, including an empty
        // one, counts as an error and leaves the device state untouched.
        if (!ConstantsDef.ACI_RESP_SUCCESS.equals(lastStatus)) {
            buildStatus.setStatus(Status.CMD_STATUS_ERROR);
            return buildStatus;
        }

        // Stays null when no literal matches, and every handler treats null as WAIT_MORE_EVENT.
        // The loop does not stop at the first match, so if two literals were equal, the last one
        // would win.
        EHCIEvents hciEvent = null;
        for (EHCIEvents candidate : EHCIEvents.values()) {
            if (eventName.equals(candidate.getLiteral())) {
                hciEvent = candidate;
            }
        }
        // States without a case, such as NOT_CONNECTED before takeOver or after a disconnection,
        // fall to the default branch and only wait.
        switch (peerDevice.getState()) {
            case CONNECTING:
                return nextActionNotConnected(aciResp, hciEvent);
            case SERVICE_DISCOVERY_ONGOING:
                return nextActionServiceDiscoveryOngoing(aciResp, hciEvent);
            case CHARACTERISTICS_DISCOVERY_ONGOING:
                return nextActionCharacteristicsDiscoveryOngoing(aciResp, hciEvent);
            case DESCRIPTOR_DISCOVERY_ONGOING:
                return nextActionDescriptorsDiscoveryOngoing(aciResp, hciEvent);
            case DISCONNECTION_ONGOING:
                return nextActionDisconnectionOngoing(aciResp, hciEvent);
            default:
                LOGGER.trace("return : WAIT_MORE_EVENT");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
        }
    }


    /**
     * Handles events while the connection is being created. Command status and command complete
     * events only acknowledge the command, so the handler keeps waiting until the LE meta
     * connection-complete event arrives.
     */
    private ActionStatus nextActionNotConnected(AciResp aciResp, EHCIEvents hciEvent) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        if (hciEvent == null) {
            buildStatus.setStatus(Status.WAIT_MORE_EVENT);
            return buildStatus;
        }
        LOGGER.debug(ONGOING_CONNECTION + eventName + "]");
        switch (hciEvent) {
            case HCI_COMMAND_STATUS_EVENT:
            case HCI_COMMAND_COMPLETE_EVENT:
                LOGGER.trace("return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
            case HCI_LE_META_EVENT:
                String subEventCodeName = AciRespManager.getSubEventCodeName(aciResp);
                // The sub-event is compared with the enum constant's name(), not with a literal,
                // so the name returned by AciRespManager must spell it exactly, in the same case.
                if (subEventCodeName.equals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name())) {
                    // Runs before the handle check because it stores the event's CONNECTION_HANDLE
                    // into connectionHandle. Without it, the field would still hold the empty
                    // string from its initializer and the comparison below would fail.
                    catchDataOfDevice(aciResp);
                    //catch data of profile
                    //caseSwitch connection has been established go to discover of all primary services
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, handle match");
                        LOGGER.debug("return : HCI_LE_CONNECTION_COMPLETE_EVENT - Move to CONNECTED state");
                        // The state changes before the discovery command is built, so the
                        // responses to that command are routed to the service-discovery handler.
                        peerDevice.setState(PeerDevice.DeviceState.SERVICE_DISCOVERY_ONGOING);
                        createDiscoveryAllPrimaryServices();
                        buildStatus.setStatus(Status.SEND_NEXT_CMD);
                        return buildStatus;
                    } else {
                        LOGGER.debug("HCI_LE_CONNECTION_COMPLETE_EVENT, " + HANDLE_UNMATCH);
                        buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return buildStatus;
                    }
                } else {
                    LOGGER.trace("return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            case HCI_VENDOR_EVENT:
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if (eCodeValue.equals(ConstantsDef.ACI_GAP_PROC_COMPLETE_EVENT)) {
                    LOGGER.debug("ACI_GAP_PROC_COMPLETE_EVENT" + " - SEND_NEXT_CMD");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                } else {
                    LOGGER.trace("return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            default:
                LOGGER.trace("default case : return WAIT_MORE_EVENT");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
        }
    }

    /**
     * Collects primary service responses until the GATT procedure completes. A READ_BY_GROUP_TYPE
     * response may be one of several, so the handler keeps waiting after parsing each one. Only
     * ACI_GATT_PROC_COMPLETE_EVENT for the stored handle moves on to characteristics.
     */
    protected ActionStatus nextActionServiceDiscoveryOngoing(AciResp aciResp, EHCIEvents hciEvent) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        if (hciEvent == null) {
            buildStatus.setStatus(Status.WAIT_MORE_EVENT);
            return buildStatus;
        }
        LOGGER.debug("The Connection is Done and the services discovery is ongoing and the Switch eventName is [" + eventName + "]");
        switch (hciEvent) {
            case HCI_COMMAND_STATUS_EVENT:
            case HCI_COMMAND_COMPLETE_EVENT:
                LOGGER.trace("return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
            case HCI_VENDOR_EVENT:
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if (eCodeValue.equals(ConstantsDef.ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT)) {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    // Responses for another connection are logged and not parsed, but the handler
                    // still returns WAIT_MORE_EVENT either way.
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug("READ_BY_GROUP_TYPE_RESP_EVENT - " + "catch data of service "
                            + this.toString());
                        catchDataOfServices(aciResp);

                    } else {
                        LOGGER.debug(READ_GRP_EVENT_HANDLE_UNMATCH);
                    }
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                } else if (eCodeValue.equals(ConstantsDef.ACI_GATT_PROC_COMPLETE_EVENT)) // ACI_GATT_PROC_COMPLETE_EVENT
                {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    // Completion for another connection is ignored, so this builder advances only
                    // on its own procedure's end.
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_MATCH);
                        LOGGER.debug("return : SERVICES_IDENTIFIED");
                        // Set before createDiscoveryAllCharacServices so that the READ_BY_TYPE
                        // responses to the new command are handled by the characteristics handler.
                        peerDevice.setState(PeerDevice.DeviceState.CHARACTERISTICS_DISCOVERY_ONGOING);
                        createDiscoveryAllCharacServices();
                        buildStatus.setStatus(Status.SEND_NEXT_CMD);
                        return buildStatus;
                    } else {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_UNMATCH);
                        buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return buildStatus;
                    }
                } else {
                    LOGGER.trace("return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            // A disconnection of this connection during discovery ends the sequence: the state
            // goes back to NOT_CONNECTED and the caller gets PEER_DISCONNECTION. Any later event
            // then falls to the default branch of nextAction.
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                String handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace("handle match, return PEER_DISCONNECTION");
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    buildStatus.setStatus(Status.PEER_DISCONNECTION);
                    return buildStatus;
                } else {
                    LOGGER.trace("Handle do not match return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            default:
                LOGGER.trace("default case return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
        }
    }

    /**
     * Last discovery step. FIND_INFO responses feed catchDataOfDescriptor, and procedure
     * completion for this handle moves to DISCONNECTION_ONGOING and queues the terminate command,
     * so the link is closed once the profile is filled.
     */
    protected ActionStatus nextActionDescriptorsDiscoveryOngoing(AciResp aciResp, EHCIEvents hciEvent) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        if (hciEvent == null) {
            buildStatus.setStatus(Status.WAIT_MORE_EVENT);
            return buildStatus;
        }
        LOGGER.debug(ONGOING_CONNECTION + eventName + "]");
        switch (hciEvent) {
            case HCI_VENDOR_EVENT:
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if (eCodeValue.equals(ConstantsDef.ACI_ATT_FIND_INFO_RESP_EVENT)) {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug(READ_GRP_EVENT_DATA_SERV + this.toString());
                        catchDataOfDescriptor(aciResp);
                    } else {
                        LOGGER.debug(READ_GRP_EVENT_HANDLE_UNMATCH);
                    }
                    // Keeps waiting after each descriptor response, because more may follow before
                    // the GATT procedure completes.
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                } else if (eCodeValue.equals(ConstantsDef.ACI_GATT_PROC_COMPLETE_EVENT)) //GATT Proc complete
                {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_MATCH);
                        LOGGER.debug("return : End of descriptor discovery");
                        // Set before terminateConnection so that the resulting
                        // disconnection-complete event is handled by
                        // nextActionDisconnectionOngoing and reported as PEER_DISCONNECTION.
                        peerDevice.setState(PeerDevice.DeviceState.DISCONNECTION_ONGOING);
                        terminateConnection();
                        buildStatus.setStatus(Status.SEND_NEXT_CMD);
                        return buildStatus;
                    } else {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_UNMATCH);
                        buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return buildStatus;
                    }
                } else {
                    LOGGER.trace("return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                String handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace(PEER_DISCONNECT_HANDLE_MATCH);
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    buildStatus.setStatus(Status.PEER_DISCONNECTION);
                    return buildStatus;
                } else {
                    LOGGER.trace("Handle do not match return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            default:
                LOGGER.trace("default case : return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
        }
    }

    /**
     * Same shape as service discovery, but fed by READ_BY_TYPE responses. Completion for the
     * stored handle moves on to descriptor discovery; a disconnection of this handle ends the
     * sequence.
     */
    protected ActionStatus nextActionCharacteristicsDiscoveryOngoing(AciResp aciResp, EHCIEvents hciEvent) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        if (hciEvent == null) {
            buildStatus.setStatus(Status.WAIT_MORE_EVENT);
            return buildStatus;
        }
        LOGGER.debug(ONGOING_CONNECTION + eventName + "]");
        switch (hciEvent) {
            case HCI_VENDOR_EVENT:
                String eCodeValue = AciRespManager.getEcodeValue(aciResp);
                if (eCodeValue.equals(ConstantsDef.ACI_ATT_READ_BY_TYPE_RESP_EVENT)) {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug(READ_GRP_EVENT_DATA_SERV + this.toString());
                        catchDataOfCharacteristics(aciResp);
                    } else {
                        LOGGER.debug(READ_GRP_EVENT_HANDLE_UNMATCH);
                    }
                    // Returns WAIT_MORE_EVENT whether or not the response was parsed, since
                    // characteristics may span several responses.
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                } else if (eCodeValue.equals(ConstantsDef.ACI_GATT_PROC_COMPLETE_EVENT)) //GATT Proc complete
                {
                    String handle = AciRespManager.getConnectionHandleValue(aciResp);
                    if (connectionHandle.equals(handle)) {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_MATCH);
                        LOGGER.debug("return : CHARACTERISTICS_IDENTIFIED");
                        // Set before createDiscoveryAllDescriptors so that the FIND_INFO responses
                        // are routed to the descriptor handler.
                        peerDevice.setState(PeerDevice.DeviceState.DESCRIPTOR_DISCOVERY_ONGOING);
                        createDiscoveryAllDescriptors();
                        buildStatus.setStatus(Status.SEND_NEXT_CMD);
                        return buildStatus;
                    } else {
                        LOGGER.debug(GATT_PROC_COMPLETE_HANDLE_UNMATCH);
                        buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                        return buildStatus;
                    }
                } else {
                    LOGGER.trace("return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            case HCI_DISCONNECTION_COMPLETE_EVENT:
                String handle = AciRespManager.getConnectionHandleValue(aciResp);
                if (connectionHandle.equals(handle)) {
                    LOGGER.trace(PEER_DISCONNECT_HANDLE_MATCH);
                    peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                    buildStatus.setStatus(Status.PEER_DISCONNECTION);
                    return buildStatus;
                } else {
                    LOGGER.trace("Handle do not match return : wait more event");
                    buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                    return buildStatus;
                }
            default:
                LOGGER.trace("default case : return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
        }
    }


    /**
     * Waits only for HCI_DISCONNECTION_COMPLETE_EVENT with the stored handle. In this class that
     * event is the only way out of DISCONNECTION_ONGOING; every other event returns
     * WAIT_MORE_EVENT.
     */
    private ActionStatus nextActionDisconnectionOngoing(AciResp aciResp, EHCIEvents hciEvent) {
        String eventName = AciRespManager.getEventCodeName(aciResp);
        LOGGER.debug("The Disconnection is on going and the Switch eventName is [" + eventName + "]");
        // hciEvent may be null here; the comparison handles that without a separate check, and
        // any other event keeps waiting.
        if (EHCIEvents.HCI_DISCONNECTION_COMPLETE_EVENT == hciEvent) {
            String handle = AciRespManager.getConnectionHandleValue(aciResp);
            if (connectionHandle.equals(handle)) {
                LOGGER.trace(PEER_DISCONNECT_HANDLE_MATCH);
                peerDevice.setState(PeerDevice.DeviceState.NOT_CONNECTED);
                buildStatus.setStatus(Status.PEER_DISCONNECTION);
                return buildStatus;
            } else {
                LOGGER.trace("Handle do not match return : wait more event");
                buildStatus.setStatus(Status.WAIT_MORE_EVENT);
                return buildStatus;
            }
        }
        buildStatus.setStatus(Status.WAIT_MORE_EVENT);
        return buildStatus;
    }

    /**
     * it is used to recover connection Handle
     *
     * @param aciResp
     */
    protected void catchDataOfDevice(AciResp aciResp) {
        // Stays empty if no PEER_ADDRESS element is present, and then the address comparison at
        // the end logs the mismatch warning unless the stored address is also empty.
        String address = "";
        LOGGER.trace("BEGIN");
        for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
            LOGGER.debug("Param = " + line_parameter.getParameters());
            EHciEventParameters parameter = null;
            // Elements are matched against the enum constant names ignoring case. The last match
            // wins, and elements matching no constant are skipped without logging.
            for (EHciEventParameters candidate : EHciEventParameters.values()) {
                if (line_parameter.getParameters().equalsIgnoreCase(candidate.name()))
                    parameter = candidate;
            }
            if (parameter == null)
                continue;
            switch (parameter) {
                case STATUS:
                    // Overwrites the status that nextAction just stored from the same response.
                    lastStatus = GenericFunctions
                            .convertRawToString(line_parameter.getValue());
                    break;
                // The only place in the class that assigns connectionHandle. It is kept both here
                // and in peerDevice, and every later handle comparison depends on it.
                case CONNECTION_HANDLE:
                    connectionHandle = GenericFunctions
                            .convertRawToString(line_parameter.getValue());
                    peerDevice.setConnectionHandle(connectionHandle);
                    LOGGER.debug("Connection Handle = ["
                        + connectionHandle + "]");
                    break;
                case ADDRESS_TYPE:
                    break;
                case SUBEVENT_CODE:
                    break;
                case ROLE:
                    break;
                case PEER_ADDRESS_TYPE:
                    break;
                case PEER_ADDRESS:
                    address = GenericFunctions.convertRawToString(line_parameter.getValue());
                    break;
                case CONN_LATENCY:
                    break;
                case CONN_INTERVAL:
                    break;
                case SUPERVISION_TIMEOUT:
                    break;
                case MASTER_CLOCK_ACCURACY:
                    break;
                default:
                    LOGGER.warn("Unexpected value in switch case" + parameter);
            }
        }
        // A mismatch only logs a warning; the stored handle is kept and the caller continues to
        // service discovery.
        if (!address.equals(peerDevice.getAddress())) {
            LOGGER.warn("Confusion on destination of the message");
        }
        LOGGER.trace("END");
    }


    /**
     * Parses one READ_BY_GROUP_TYPE response into the profile. The four values are read by
     * parameter name. The two lengths are then parsed as hex after dropping their first two
     * characters; for example, "0x06" gives 6. An element missing from the packet leaves its
     * string empty, and substring(2) on an empty string throws StringIndexOutOfBoundsException.
     */
    protected void catchDataOfServices(AciResp aciResp) {
        String handle = "";
        String totalAttributeSize = "";
        String oneAttributeSize = "";
        String attributeList = "";
        LOGGER.debug("BEGIN");
        for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
            String parameterName = null;
            // parameterName takes the enum getName() string, not the packet text, so the case labels
            // below must equal getName() exactly even though the match itself ignores case.
            for (EHciEventParameters candidate : EHciEventParameters.values()) {
                if (line_parameter.getParameters().equalsIgnoreCase(candidate.getName()))
                    parameterName = candidate.getName();
            }
            // Elements with no matching enum name are logged and skipped; the remaining elements
            // are still read.
            if (parameterName == null) {
                LOGGER.debug(EVT_CODE_NOT_FOUND + line_parameter.getParameters());
                continue;
            }
            switch (parameterName) {
                case "Connection_handle":
                    handle = GenericFunctions
                            .convertRawToString(line_parameter.getValue());
                    break;
                case "attribute_data_list_length":
                    totalAttributeSize = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "attribute_data_length":
                    oneAttributeSize = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "attribute_data_list":
                    attributeList = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Ecode":
                    break;
                default:
                    LOGGER.warn(EVT_PARAM_NOT_MANAGED + parameterName);
            }
        }
        // Parsing happens only when the packet's own handle equals the stored one; otherwise
        // nothing is added to the profile.
        if (handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalAttributeSize + ONE_ATTR_SIZE
                + oneAttributeSize + ATTR_LIST + attributeList + "]");
            // TODO use totalAttributeSize 1 or 2 or Size of multiple attribute of 16B
            int oneSize = Integer.parseInt(oneAttributeSize.substring(2), 16);
            int totalSize = Integer.parseInt(totalAttributeSize.substring(2), 16);
            // Worked example: attribute_data_length 0x0D and attribute_data_list_length 0x06 give
            // oneSize 13, which exceeds totalSize 6. So oneSize becomes 6, totalSize becomes 13 -
            // 1 = 12, and the list string is rebuilt from the raw packet.
            if (oneSize > totalSize) {
                //We correct the size, we write the total in one size,
                // and one in total, and we extract the attributes
                // from the raw packet in reverse byte order
                oneSize = Integer.parseInt(totalAttributeSize.substring(2), 16);
                totalSize = Integer.parseInt(oneAttributeSize.substring(2), 16) - 1;
                byte[] myRaw = aciResp.getRaw();
                int offset = 9; // 9 is for the rawValue
                StringBuilder bld = new StringBuilder();
                bld.append("0x");
                // Walks from the last raw byte down to index 9 inclusive. A 13-byte raw packet
                // yields bytes 12, 11, 10 and 9, written as "0x" plus eight uppercase hex digits.
                // A packet of 9 bytes or fewer yields just "0x".
                for (int i = myRaw.length - 1; i >= offset; i--) {
                    bld.append(String.format("%02X", myRaw[i]));
                }
                attributeList = bld.toString();
            }
            // Called once per response, so services accumulate in the profile across several
            // responses until procedure completion.
            peerDevice.profile.addService(attributeList, oneSize, totalSize);
            // The profile is checked after every addition, so the flag turns on as soon as any
            // response introduces the OTA service UUID.
            if (peerDevice.profile.isMyServiceUUID(ConstantsDef.OTA_SERVICE_UUID)) {
                LOGGER.info("The device has an OTA service");
                otaServiceAvailable = true;
            }
        } else {
            LOGGER.warn(WRONG_HANDLE);
        }
    }

    //TODO should be merged with catchDataOfServices
    protected void catchDataOfCharacteristics(AciResp aciResp) {
        // Unlike catchDataOfServices, names are matched case-sensitively with equals, so a packet
        // element spelled in a different case is logged as not found and skipped.
        String handle = "";
        String totalHandleValueSize = "";
        String handleValuePairSize = "";
        String attributeValuePairList = "";
        LOGGER.debug("BEGIN");
        for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
            String parameterName = null;
            for (EHciEventParameters candidate : EHciEventParameters.values()) {
                if (line_parameter.getParameters().equals(candidate.getName()))
                    parameterName = candidate.getName();
            }
            if (parameterName == null) {
                LOGGER.debug(EVT_CODE_NOT_FOUND + line_parameter.getParameters());
                continue;
            }
            switch (parameterName) {
                case "Connection_Handle":
                    handle = GenericFunctions
                            .convertRawToString(line_parameter.getValue());
                    break;
                case "Handle_Value_Pair_Length":
                    totalHandleValueSize = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Data_Length":
                    handleValuePairSize = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Handle_Value_Pair":
                    attributeValuePairList = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Ecode":
                    break;
                default:
                    LOGGER.warn(EVT_PARAM_NOT_MANAGED + parameterName);
            }
        }
        // Like the services parser, this adds nothing when the packet's handle differs from the
        // stored one, and it throws on an absent length element, because substring(2) runs on the
        // empty string.
        if (handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalHandleValueSize + ONE_ATTR_SIZE
                + handleValuePairSize + ATTR_LIST + attributeValuePairList + "]");
            // Here oneSize starts from Handle_Value_Pair_Length and totalSize from Data_Length.
            // For example, 0x15 and 0x07 give 21, which exceeds 7, so oneSize becomes 7 and
            // totalSize 21 - 1 = 20. The pair list is then rebuilt from the raw bytes, index 9
            // onward, in reverse order.
            int oneSize = Integer.parseInt(totalHandleValueSize.substring(2), 16);
            int totalSize = Integer.parseInt(handleValuePairSize.substring(2), 16);
            if (oneSize > totalSize) {
                //We correct the size, we write the total in one size,
                // and one in total, and we extract the attributes
                oneSize = Integer.parseInt(handleValuePairSize.substring(2), 16);
                totalSize = Integer.parseInt(totalHandleValueSize.substring(2), 16) - 1;
                byte[] myRaw = aciResp.getRaw();
                int offset = 9; // 9 is for the rawValue
                StringBuilder bld = new StringBuilder();
                bld.append("0x");
                for (int i = myRaw.length - 1; i >= offset; i--) {
                    bld.append(String.format("%02X", myRaw[i]));
                }
                attributeValuePairList = bld.toString();
            }
            // Each response appends to the profile; the OTA check that follows runs on the
            // accumulated profile after every append.
            peerDevice.profile.addCharacteristic(attributeValuePairList, oneSize, totalSize);
            if (peerDevice.profile.isMyCharacteristicUUID(ConstantsDef.OTA_REBOOT_REQUEST_UUID)) {
                LOGGER.info("The device has an Boot Request Characteristic");
                otaCharAvailable = true;
            }
        } else {
            LOGGER.warn(WRONG_HANDLE);
        }
    }

    /**
     * Parses one FIND_INFO response. The Format value and the Handle_UUID_Pair string go to
     * addDescriptors without any size parsing or raw-byte rebuilding, and names are matched
     * case-sensitively, as for characteristics.
     */
    protected void catchDataOfDescriptor(AciResp aciResp) {
        String handle = "";
        String valuePairFormat = "";
        String totalHandleValueSize = "";
        // Fixed at 4 and used only in the trace message below; it never affects what is passed to
        // the profile.
        int handleValuePairSize = 4;
        String attributeValuePairList = "";
        LOGGER.debug("BEGIN");
        for (AciRespElement line_parameter : aciResp.getAciPacketResp()) {
            String parameterName = null;
            for (EHciEventParameters candidate : EHciEventParameters.values()) {
                if (line_parameter.getParameters().equals(candidate.getName()))
                    parameterName = candidate.getName();
            }
            if (parameterName == null) {
                LOGGER.debug(EVT_CODE_NOT_FOUND + line_parameter.getParameters());
                continue;
            }
            switch (parameterName) {
                case "Connection_Handle":
                    handle = GenericFunctions
                            .convertRawToString(line_parameter.getValue());
                    break;
                case "Format":
                    valuePairFormat = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Event_Data_Length":
                    totalHandleValueSize = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Handle_UUID_Pair":
                    attributeValuePairList = GenericFunctions
                        .convertRawToString(line_parameter.getValue());
                    break;
                case "Ecode":
                    break;
                default:
                    LOGGER.warn(EVT_PARAM_NOT_MANAGED + parameterName);
            }
        }
        if (handle.equals(connectionHandle)) {
            LOGGER.trace("totalAttributeSize = [" + totalHandleValueSize + ONE_ATTR_SIZE
                + handleValuePairSize + ATTR_LIST + attributeValuePairList + "]");

            // The format string is passed through unparsed, so the profile decides how to split
            // the pair list.
            peerDevice.profile.addDescriptors(attributeValuePairList, valuePairFormat);
            // Re-checks the characteristic UUID, so the OTA characteristic flag can also be set
            // during descriptor discovery, after characteristic parsing.
            if (peerDevice.profile.isMyCharacteristicUUID(ConstantsDef.OTA_REBOOT_REQUEST_UUID)) {
                LOGGER.info("The device has an Boot Request Characteristic");
                otaCharAvailable = true;
            }
        } else {
            LOGGER.warn(WRONG_HANDLE);
        }
    }


    /**
     * Returns the live PeerDevice, whose state and profile keep changing as later events arrive
     * through nextAction.
     */
    public PeerDevice getPeerDevice() {
        return peerDevice;
    }

}
