/*
 * Sits between the controller that drives the serial devices and the GUI model. Command results,
 * named data streams and error strings come in here, are read against the state kept here, and go
 * out as enumSetValue updates or errors on modelGui. GUI-side settings arrive through setValue and
 * update that state: the DUT and tester ports, the mode, the OTA target, script recording, the
 * verdict managers and the RF report. Several flows depend on call order. A frequency change or
 * PER test sets a flag first, so the next stop and start results restart on a new channel or chain
 * the tester transmitter. 802.15.4 measurements gather in lastMeasurement until the count that
 * completes a PER or receiver result arrives.
 */
package com.st.mtt.bletoolgenericui;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model class architecture:
 * _ handle data streams and attributes values coming from external
 * _ format data if needed
 * _ provides these attributes values and stream to local GUI (View)
 * _ handle attributes values and stream coming from local GUI (ControllerAbstract through View)
 * _ provides these attributes values and commands to external (as a call)
 */
public class Model implements ModelAbstract {
    
    private static final Logger LOGGER = LogManager.getLogger(Model.class.getName());  
    
    private final Controller controller;                 //!< Controller instance

    /**
     * Name of the DUT serial port, set through MDL_SELECT_PORT_COM. A result whose portCom matches
     * it is treated as coming from the DUT. In setVersions and OPEN_COM_PORT_CMD any other port is
     * handled as the tester. Null means no DUT is chosen, and every DUT comparison is then
     * skipped.
     */
    private String comPortSelected;
    
    // For test mode BLE
    private String testerComPort;
    private ModelAbstract modelGui;                      //!< Model GUI instance

    /**
     * Command names of the DUT, keyed from 0 in list order and rebuilt by setAciCommandList.
     * getAciCommandName reads it by key, and isAvailableCommand searches its names.
     */
    private final HashMap<Integer, String> aciCmdList;
    
    /**
     * Static, so one counter is shared by every Model instance. It is -1 until a DUT list arrives,
     * then one past the last stored key.
     */
    private static int aciCmdIndex;
    /**
     * Flat ';'-separated record of the selected command's details, built as
     * parameter;value;literal;info for each parameter, with consecutive groups joined by ';'. An
     * empty parameter clears it. getAciCommandParams relies on this four-field layout.
     */
    private String aciCmdParams;
    /**
     * Timer stored through setDtCmdTimer; setCommandResult cancels and clears it before handling
     * any result.
     */
    private Timer dtCmdTimer;
    /**
     * Only stored and returned here; it starts at -1.
     */
    private Integer currCmdIndex;

    /**
     * True during a PER test started by setInTest, or while an 802.15.4 transmit, receive, LQI, ED
     * or CCA run is active. While it is set, start and stop TX and receiver results are chained
     * between DUT and tester instead of being shown as plain status.
     */
    private boolean inTest = false;
    private boolean inScriptRecording = false;
    /**
     * Writes recorded commands and pauses to the script file. It is created with this Model and
     * driven by MDL_SET_SCRIPT_PATH, MDL_SET_SCRIPT_REGISTERING, MDL_SET_SCRIPT_PAUSE_VALUE and
     * registerNewCmd.
     */
    private final ScriptRecording scriptRecorder;
    
    // OTA
    private String otaFilePath;
    /**
     * Always stored with a "0x" prefix by setValue.
     */
    private String otaBaseAddress;
    /**
     * Address part of the chosen OTA device, the text before the first " - ". It is empty when the
     * name given is null.
     */
    private String otaDeviceAddress;
    
    // Script verdict
    private final BleScriptVerdictManager bleScriptManager;
    /**
     * Script events reach bleScriptManager only when modeSelected is "MODE_BLE" and
     * otScriptManager only when it is "MODE_THREAD".
     */
    private final OTScriptVerdictManager otScriptManager;
    
    // RF test flags & fields
    private TestReportBuilder rfTestReport;
    /**
     * True while RF results are being written to rfTestReport. It is set by MDL_SET_REPORT_FILE or
     * MDL_SEND_RSSI_VALUE_IN_REPORT_FILE and cleared by MDL_SET_RF_TEST_STOPPED.
     * setParametersOfTest queues nothing while it is false.
     */
    private boolean inRFRecording = false;
    /**
     * Queue of pending test parameter sets, each a five-element array: channel, PA level, packet
     * payload, data length, PHY. setParametersOfTest appends to it. getTestParameter takes the
     * oldest set, or peeks at the newest in RSSI-only mode.
     */
    private LinkedList<String[]> paramsOfTest;
    /**
     * Mode string compared with "MODE_BLE", "MODE_THREAD" and "MODE_802154". It picks the script
     * verdict manager and the kind of RF report, and stays null until MDL_SET_MODE arrives.
     */
    private String modeSelected;
    // Tester
    private final HashMap<Integer, String> aciCmdForTesterList;
    /**
     * Static key counter for the tester list. Unlike aciCmdIndex, it is not restarted when a new
     * tester list arrives.
     */
    private static int aciCmdIndexForTester;
    /**
     * Transmit parameters stored by setInTest. They are replayed to the tester's startTx once the
     * DUT receiver test has started.
     */
    private int perlevel, perChannel, perDataLength, perPacketPayload, perTXPhy;
    /**
     * Set by setInFreqChange before a running tone, TX or RX is stopped. The stop result then
     * restarts on the new channel. The flag is cleared by the matching start result, or by the
     * tone stop result.
     */
    private boolean inFreqChange=false;

    // RSSI flags
    private boolean rssiOnly = false;
    
    // Tx & Rx packets numbers
    private Integer nbTx;
    /**
     * nbTx and nbRx add up packet counts across channel changes. setTxStatus and setRxStatus show
     * the sum and then reset it to 0.
     */
    private Integer nbRx;
    
    /**
     * These flags remember the previous DATASTREAM_ADV_RESPONSE message, so a following "SUCCESS"
     * can be read as a connect or a disconnect.
     */
    private boolean deviceConnectionEvent=false;
    private boolean deviceDisconnectionComplete=false;

    // For 802.15.4 tests
    private ModelAbstract.TestType testType;
    /**
     * SINGLE by default. With CONTINOUS, LQI, ED and CCA runs continue through
     * controller.nextMeasurement instead of stopping the receiver, and TX counts are not shown
     * directly.
     */
    private ModelAbstract.MeasType measType= ModelAbstract.MeasType.SINGLE;
    /**
     * Values of the current 802.15.4 measurement, keyed by update id. It is cleared when
     * MDL_SET_NEW_MEAS_NB arrives and is sent whole to the GUI when a PER or receiver result
     * completes.
     */
    private final HashMap<ModelAbstract.enumSetValue, String> lastMeasurement;
    
    /**
     * Constructor
     * @param ctrl
     * @param modelGui
     */
    public Model(Controller ctrl, ModelAbstract modelGui) {
        
        // setModel runs before the collections are created, and the constructor calls nothing on
        // modelGui directly. Both command indexes start at -1, meaning no list has been received.
        // Because the indexes are static, constructing another Model also resets them for any
        // existing instance.
        comPortSelected = null;
        testerComPort = null;
        this.controller = ctrl;
        setModel(modelGui);
        aciCmdList = new HashMap<>();
        aciCmdForTesterList = new HashMap<>();
        Model.setAciCmdIndex(-1); 
        Model.setAciCmdIndexForTester(-1);
        aciCmdParams = "";
        currCmdIndex=-1; 
        
        this.scriptRecorder= new ScriptRecording(this);
        this.bleScriptManager= new BleScriptVerdictManager();
        this.otScriptManager= new OTScriptVerdictManager();
        paramsOfTest = new LinkedList<>();
        lastMeasurement = new HashMap<>();
    }

    /**
     * Get the Controller instance
     *
     * @return controller
     */
    public Controller getController() {
        return controller;
    }
    
    /**
     * Get the COM port instance
     *
     * @return comPort
     */
    public String getComPortSelected() {
        return comPortSelected;
    }
    
    /**
     * Get the ACI command name associated to the given index
     *
     * @param index
     * @return name
     */
    public String getAciCommandName(Integer index){
        
        // Returns null for a key not in the DUT list, for example any key asked for before a list
        // has arrived.
        return aciCmdList.get(index);
    }
    
    /**
     * Get the actual ACI command index
     *
     * @return aciCmdIndex
     */
    public int getAciCommandIndex() {
        return aciCmdIndex;
    }
    
     /**
     * Get the parameter values of the selected ACI command
     *
     * @return values separated by ';'
     */
    String getAciCommandParams() {
        // Splits aciCmdParams on ';' and keeps field 1 plus every fourth field after it, which is
        // each parameter's value. With "P1;V1;L1;I1;P2;V2;L2;I2", index 1 gives V1 and index 5
        // gives V2, so the result is "V1;V2". The record needs at least two fields for params[1]
        // to exist.
        String [] params;
        String ret;
        params = aciCmdParams.split(";");
        ret = params[1];
        for (int i = 5; i < params.length; i = i + 4) {
            ret = ret.concat(";" + params[i]);
        }
        return ret;
    }
    
    /**
     * Set the list of available COM port
     * @param listPortsCom
     */
    public void setPortsCom(String listPortsCom) {
        // Receives an empty string after the DUT port has closed.
        modelGui.setValue(enumSetValue.MDL_SET_PORT_COM, listPortsCom);
    }
    
    /**
     * Set the Tx status and the number of transmitted packets
     * @param txStatus
     * @param nbPacket
     */    
    public void setTxStatus(Boolean txStatus, String nbPacket) {
        // nbPacket is added to the count kept from earlier channels before it is shown. So 100
        // packets on one channel and 50 after a frequency change show 150. The counter is zeroed
        // after display, and nbPacket must parse as an integer.
        LOGGER.debug("Transmitted packet Number: " + nbPacket + " Previously sent: " + nbTx);
        nbTx=nbTx+Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, nbTx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_TX_STATUS, Boolean.toString(txStatus));
        nbTx=0;
        
    }
    
    /**
     * Set the Rx status and the number of received packets
     * @param rxStatus
     * @param nbPacket
     */    
    public void setRxStatus(Boolean rxStatus, String nbPacket) {
        // Same accumulation as setTxStatus, for received packets. Counts collected by
        // STOP_RECEIVER_TEST_CMD during channel changes are added to nbPacket, shown, then
        // cleared.
        LOGGER.debug("Received packet Number: " + nbPacket + " Previously received: " + nbRx);
        nbRx=nbRx+Integer.parseInt(nbPacket);
        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, nbRx.toString());
        modelGui.setValue(enumSetValue.MDL_SET_RX_STATUS, Boolean.toString(rxStatus));
        nbRx=0;
    }
    /**
     * Set the versions of the device connected on the given COM port
     * @param versions
     * @param portCom
     */
    public void setVersions(String versions, String portCom) {
        // A portCom of "ERROR" marks a failed version read and goes to the error path; matches
        // tests the whole string as a regex. Otherwise the DUT port gets MDL_SET_VERSION. Any
        // other port, including any port when no DUT is set, gets MDL_SET_TESTER_VERSION.
        if (!portCom.matches("ERROR")) { 

            if (comPortSelected!=null && portCom.matches(comPortSelected))
                modelGui.setValue(ModelAbstract.enumSetValue.MDL_SET_VERSION, versions);
            else
                modelGui.setValue(ModelAbstract.enumSetValue.MDL_SET_TESTER_VERSION, versions);  
        } 
        else 
            checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, "ERROR");
    }
    
    public void setDevices(String devices) {
        
        modelGui.setValue(ModelAbstract.enumSetValue.MDL_SET_OTA_DEVICES, devices);

    }
    
    /**
     * Set the Port COM of the ACI logs 
     *
     * @param comPort
     */
    private void setAciLogPortCom(String comPort) {
        
        // The ACI log setters that follow only forward data to modelGui, one for each stream name
        // in setDataStream; they keep no state here.
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_COM_PORT, comPort);
    }

    /**
     * Set the ACI node log number
     *
     * @param number
     */
    private void setAciLogNumber(String number) {
    
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_NUMBER, number);
    }    

    /**
     * Set the ACI node log time
     *
     * @param time
     */
    private void setAciLogTime(String time) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TIME, time);
    }    

    /**
     * Set the ACI node log type
     *
     * @param type
     */
    private void setAciLogType(String type) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_TYPE, type);
    }    

    /**
     * Set the ACI node log raw
     *
     * @param raw
     */
    private void setAciLogRaw(String raw) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_RAW, raw);
    }    

    /**
     * Set the ACI node log parameter
     *
     * @param parameter
     */
    private void setAciLogParameter(String parameter) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_PARAMETER, parameter);
    }    

    /**
     * Set the ACI node log value
     *
     * @param value
     */
    private void setAciLogValue(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_VALUE, value);
    }    

    /**
     * Set the ACI command status
     *
     * @param value
     */
    private void setAciCmdStatus(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_CMD_STATUS_VALUE, value);
    }

    /**
     * Set the ACI node log literal
     *
     * @param literal
     */
    private void setAciLogLiteral(String literal) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_LITERAL, literal);
    }    

    /**
     * Set the ACI node log info
     *
     * @param info
     */
    private void setAciLogInfo(String info) {
        
        modelGui.setValue(enumSetValue.MDL_SET_ACI_LOG_INFO, info);
    }

    /**
     * Set the ACI node command details parameter
     *
     * @param parameter
     */
    private void setCmdDetailsParameter(String parameter) {
        
        // An empty parameter clears the record; matches("") is true only for "". The first
        // parameter is written as "P;", and later ones as ";P;", because the previous info field
        // was appended with no trailing ';'. For example, "P1;V1;L1;I1" followed by P2 becomes
        // "P1;V1;L1;I1;P2;".
        if (parameter.matches(""))
            aciCmdParams = "";
        else if (aciCmdParams.matches(""))
            aciCmdParams = aciCmdParams.concat(parameter + ";");
        else
            aciCmdParams = aciCmdParams.concat(";" + parameter + ";");

        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PARAMETER, parameter);
    }    

    /**
     * Set the ACI node command details value
     *
     * @param value
     */
    private void setCmdDetailsValue(String value) {
        
        // Value and literal each end with ';', so the next field starts after its own separator.
        aciCmdParams = aciCmdParams.concat(value + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_VALUE, value);
    }    

    /**
     * Set the ACI node command details literal value
     *
     * @param literal
     */
    private void setCmdDetailsLiteral(String literal) {
        
        aciCmdParams = aciCmdParams.concat(literal + ";");
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_LITERAL, literal);
    }

    /**
     * Set the ACI node command details info
     *
     * @param info
     */
    private void setCmdDetailsInfo(String info) {
        
        // Info closes the four-field group with no separator; the next parameter supplies the
        // leading ';'.
        aciCmdParams = aciCmdParams.concat(info);
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_INFO, info);
    }

    /**
     * Set the ACI node command details minimum value
     *
     * @param value
     */
    private void setCmdDetailsMinValue(String value) {
        
        // Min, max, default, picklist and the flag details are only shown. They are never added to
        // aciCmdParams, so they don't shift the field positions that getAciCommandParams reads.
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MIN_VALUE, value);
    }

    /**
     * Set the ACI node command details maximum value
     *
     * @param value
     */
    private void setCmdDetailsMaxValue(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_MAX_VALUE, value);
    }
    
    /**
     * Set the ACI node command details default value
     *
     * @param value
     */
    private void setCmdDetailsDefaultValue(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_DEFAULT_VALUE, value);
    }
    
    /**
     * Set the ACI node command details picklist
     *
     * @param value
     */
    private void setCmdDetailsPicklist(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_PICKLIST, value);
    }

    /**
     * Set the ACI node command details enumerable flag
     *
     * @param value
     */
    private void setCmdDetailsIsEnumerable(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_ENUMERABLE, value);
    }
    
    /**
     * Set the ACI node command details editable flag
     *
     * @param value
     */
    private void setCmdDetailsIsEditable(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_IS_EDITABLE, value);
    }
    
    /**
     * Set the ACI node command details need check flag
     *
     * @param value
     */
    private void setCmdDetailsNeedCheck(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_NEED_CHECK, value);
    }

    /**
     * Set the ACI node command details Escape value
     *
     * @param value
     */
    private void setCmdDetailsEscapeValue(String value) {
        
        modelGui.setValue(enumSetValue.MDL_SET_CMD_DETAILS_ESCAPE_VALUE, value);
    }
    
    /**
     * Store the model
     * @param model
     */
    @Override
    public final void setModel(ModelAbstract model) {
        // This becomes the target of every GUI update and must be set before any result or stream
        // arrives.
        this.modelGui = model;
    }
    
    /**
     * Set an attribute value
     *
     * @param id
     * @param value
     */
    @Override
    public void setValue(enumSetValue id, String value) {
        
        // Called from the GUI side. Most ids only update fields here or pass to a helper.
        // MDL_802154_PER_MEAS, MDL_SCRIPT_RECORDING_IS_EMPTY and MDL_802154_MEAS_TYPE are echoed
        // back to modelGui. Unknown ids are logged as warnings.
        switch (id) {
            case MDL_SELECT_PORT_COM:
                comPortSelected = value;
                break;  
            case MDL_TESTER_PORT_COM:
                testerComPort=value;
                break;
            case MDL_SELECTED_ACI_CMD: 
                // Non-numeric text makes parseInt throw NumberFormatException. This writes the
                // shared static index and overwrites the count left by setAciCommandList.
                Model.setAciCmdIndex(Integer.parseInt(value)); 
                break;
            case MDL_SET_CMD_DETAILS_PARAMETER:
                // Same building rules as setCmdDetailsParameter, used when details come from the
                // GUI; nothing is sent back here.
                if (value.matches(""))
                    aciCmdParams = "";
                else if (aciCmdParams.isEmpty())
                    aciCmdParams = aciCmdParams.concat(value + ";");
                else
                    aciCmdParams = aciCmdParams.concat(";" + value + ";");
                break;
            case MDL_SET_CMD_DETAILS_VALUE: 
            case MDL_SET_CMD_DETAILS_LITERAL: 
                aciCmdParams = aciCmdParams.concat(value + ";");
                break;
            case MDL_SET_CMD_DETAILS_INFO: 
                aciCmdParams = aciCmdParams.concat(value);   
                break;
            case MDL_SET_SCRIPT_PATH: 
                scriptRecorder.createFile(value);
                break;
            case MDL_SET_SCRIPT_REGISTERING:  
                // Acts only when the requested state differs from the current one, so a repeated
                // true or false is ignored. Starting marks the recording empty and resets the
                // recorder. Stopping writes the collected commands to the file.
                if (!Boolean.valueOf(value).equals(inScriptRecording)) {
                    this.inScriptRecording= (Boolean.valueOf(value));
                    if (this.inScriptRecording) {
                        setScriptRecordingIsEmpty(true);
                        scriptRecorder.initScriptRecord();
                    }else {
                        scriptRecorder.saveCmdsInScriptFile();
                    }
                }
                break;
            case MDL_SET_SCRIPT_PAUSE_VALUE:
                scriptRecorder.registerNewPause(value);
                // A pause counts as recorded content, so the recording is no longer empty.
                setScriptRecordingIsEmpty(false);
                break;
           
           case MDL_SET_SCRIPT_STARTED:  
               // The script events from here on are routed to the BLE or Thread verdict manager by
               // modeSelected. In any other mode they are dropped.
               if ("MODE_BLE".equals(modeSelected))
                    bleScriptManager.startScript(value);
               else if ("MODE_THREAD".equals(modeSelected))
                   otScriptManager.startScript(value);
               break;
                
           case MDL_SET_SCRIPT_STOPPED:
               // Outside BLE and Thread modes, the verdict sent to the GUI is the empty string.
               String verdict= "";
               if ("MODE_BLE".equals(modeSelected))
                    verdict= Boolean.toString(bleScriptManager.stopScript());
               else if ("MODE_THREAD".equals(modeSelected))
                    verdict= Boolean.toString(otScriptManager.stopScript());
               modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_RESULT, verdict);
               break;
              
            case MDL_SET_SCRIPT_NEXT_LINE:
               if ("MODE_BLE".equals(modeSelected))
                    bleScriptManager.putNextLineScript(value);
               else if ("MODE_THREAD".equals(modeSelected))
                   otScriptManager.putNextLineScript(value);
               break;
               
            case MDL_SET_SCRIPT_ERROR:
               if ("MODE_BLE".equals(modeSelected))
                    bleScriptManager.putError(value);
               else if ("MODE_THREAD".equals(modeSelected))
                   otScriptManager.putError(value);
               break;
               
            case MDL_SET_SCRIPT_COMMENT:
               if ("MODE_BLE".equals(modeSelected))
                    bleScriptManager.putComment(value);
               else if ("MODE_THREAD".equals(modeSelected))
                   otScriptManager.putComment(value);
               break;
               
            case MDL_SET_SCRIPT_SAVE_VERDICT:
               // Outside BLE and Thread modes, saveOk stays false, so the save-error update is
               // raised.
               Boolean saveOk= false;
               if ("MODE_BLE".equals(modeSelected))
                    saveOk= bleScriptManager.saveVerdict(value);
               else if ("MODE_THREAD".equals(modeSelected))
                   saveOk= otScriptManager.saveVerdict(value);
               if (!saveOk)
                   modelGui.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_ERROR, "");
               break;
               
            case MDL_SET_SCRIPT_VERDICT_ENABLED:
               if ("MODE_BLE".equals(modeSelected))
                    bleScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
               else if ("MODE_THREAD".equals(modeSelected))
                   otScriptManager.setSaveVerdictEnabled(Boolean.parseBoolean(value));
               break;
                
            case MDL_SET_OTA_FILE_PATH:
                this.otaFilePath= value;
                break;
               
            case MDL_SET_OTA_BASE_ADDRESS:
                // "8000" is stored as "0x8000"; a value already starting with lowercase "0x" is
                // kept as it is.
                if (value.startsWith("0x"))
                    this.otaBaseAddress= value;
                else
                    this.otaBaseAddress= "0x" + value;
                break;
                
            case MDL_SET_OTA_DEVICE_NAME:
                if (null != value) {
                    // "addr - name" yields "addr"; a value without " - " is kept whole, because
                    // split then returns a single element.
                    String[] deviceName= value.split(" - ");
                    this.otaDeviceAddress = deviceName[0];
                } else 
                    this.otaDeviceAddress = "";
                break;
                
            case MDL_802154_PER_MEAS:
            case MDL_SCRIPT_RECORDING_IS_EMPTY:
                 // These two ids pass straight through to the GUI model.
                 modelGui.setValue(id, value);
                break;
                
                /**
                 * RF Test Actions for recording 
                 */
            case MDL_SEND_PER_VALUE_IN_REPORT_FILE: 
                // Each PER value consumes the next queued parameter set through getTestParameter.
                // The value is ignored when not recording.
                if (inRFRecording)
                    rfTestReport.addTestMeasurement(value, getTestParameter());
                break;


            case MDL_SET_REPORT_FILE: 
                // Only "true" or "false", in any case, are acted on. In BLE and 802.15.4 modes,
                // either value builds a new report and replaces any report held before. Other
                // modes keep whatever report was held. The parameter queue is cleared in every
                // mode.
                if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                    inRFRecording= Boolean.parseBoolean(value);

                    switch (modeSelected) {
                        case "MODE_BLE":
                            this.rfTestReport= new TestReportBle(this) {};
                            break;
                        case "MODE_802154":
                            this.rfTestReport= new TestReportIee802154(this) {};
                            break;
                        default:
                            LOGGER.info("Report test is not supported for this mose: " + modeSelected);
                            break;
                    }
                    
                    paramsOfTest.clear();
                }
                break;

            case MDL_SEND_RSSI_VALUE_IN_REPORT_FILE:
                // "true" and "false" switch recording on or off and clear the queue without
                // creating a report. While recording, "saveLine" writes a line with an empty
                // measurement and the next parameter set. Any other text is an RSSI value stored
                // in the BLE report.
                if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                    inRFRecording= Boolean.parseBoolean(value);
                    paramsOfTest.clear();
                } else if (inRFRecording) {
                    if ("saveLine".equals(value)) {
                        rfTestReport.addTestMeasurement("", getTestParameter());
                    } else
                        ((TestReportBle) rfTestReport).setRssiValue(value);
                 
                }
                break;

            case MDL_SET_RF_TEST_STOPPED: 
                // When recording, the report is written to the path in value, and a failed write
                // raises MDL_SET_RF_REPORT_SAVE_ERROR. The report is then released. Recording ends
                // in both cases.
                if (inRFRecording) {
                    rfTestReport.setTestFilePath(value);
                    Boolean rfReportSaveOk = rfTestReport.createReportFile();
                    if (!rfReportSaveOk)
                        modelGui.setValue(enumSetValue.MDL_SET_RF_REPORT_SAVE_ERROR, "");
                    rfTestReport.setTestExist(false);
                    rfTestReport=null;

                }
                inRFRecording= false;
                break;

            case MDL_SET_RF_TEST_PATH_FILE: 
                // rfTestReport must already have been created by MDL_SET_REPORT_FILE.
                this.rfTestReport.setTestFilePath(value);           
                break;

            case MDL_SET_RSSI_IS_ACTIVATED:
                // This case and the next cast the report to TestReportBle, so they expect the
                // report made in BLE mode.
                if (inRFRecording)
                    ((TestReportBle) rfTestReport).setRssiIsMeasured(value);
                break;

            case MDL_SET_FLAG_TO_DELAYED_REPORT_SAVING:
                if (rfTestReport != null)
                    ((TestReportBle) rfTestReport).setSaveSingleMeasurement(value);
                break;

            case MDL_SET_MODE:
                modeSelected = value;
                break;

            case MDL_SET_RSSI_ONLY:
                rssiOnly= Boolean.parseBoolean(value);
                break;

            case MDL_802154_MEAS_TYPE:
                modelGui.setValue(enumSetValue.MDL_802154_MEAS_TYPE, value);
                // The GUI receives the value before valueOf runs. A name outside TestType makes
                // valueOf throw IllegalArgumentException. testType selects how computeLastMeas and
                // the "lqi" stream behave.
                testType= ModelAbstract.TestType.valueOf(value);
                break;

            default:
                LOGGER.warn("Unsupported Setter Id: " + id);
                break;
        }
    }

    @Override
    public void setValues(enumSetValue id, Map values) {
        // Any call throws UnsupportedOperationException; maps only flow from here out to
        // modelGui.setValues.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Handle the result of a command
     *
     * @param type
     * @param response
     * @param portCom
     * @param error 
     */
    public void setCommandResult(CommandType type, 
                                 String response, 
                                 String portCom, 
                                 String error) {
        
        // Each result first cancels the pending command timer, then is dispatched by command type.
        // Most cases treat a response of exactly "OK", or anything but "ERROR", as success and
        // send MDL_CMD_DONE. Failures go through checkCmdResultError, which may swap errId for a
        // more specific one based on the error text.
        resetDtCmdTimer();

        switch (type){
            case GET_COM_PORTS_CMD: 
                if (response.matches("OK")) {
                    LOGGER.info("Successful Get list of available COM port");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_GET_COM_PORT, "", error);
                break;
                
            case OPEN_COM_PORT_CMD: 
                if (response.matches("OK")) {
                    // Success on the DUT port requests the DUT versions. Success on any other port
                    // requests the versions of testerComPort, not of portCom.
                    if (comPortSelected!=null && portCom.matches(comPortSelected))
                        controller.getVersions(comPortSelected);
                    else{
                        controller.getVersions(testerComPort);
                    }
                }
                else{ 
                    if (comPortSelected!=null && portCom.matches(comPortSelected))
                        checkCmdResultError(enumErrId.MDL_ERROR_OPEN_COM_PORT, portCom, error);
                    else
                        checkCmdResultError(enumErrId.MDL_ERROR_OPEN_TESTER_COM_PORT, portCom, error);
                }
                break;
        
            case GET_VERSIONS_CMD: 
                // Version results are judged by a null error rather than by the response text.
                if (error == null)
                    setVersions(response, portCom);
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
                
            case CLOSE_COM_PORT_CMD: 
                if (response.matches("OK")) {
                    // Closing the DUT clears its version and the port list, and closing the tester
                    // clears only its version. A port matching neither is ignored.
                    if (comPortSelected!=null && portCom.matches(comPortSelected)) {
                        modelGui.setValue(enumSetValue.MDL_SET_VERSION, "");
                        setPortsCom("");
                    }
                    else if ((testerComPort!=null && portCom.matches(testerComPort)))
                          modelGui.setValue(enumSetValue.MDL_SET_TESTER_VERSION, "");
                        
                }
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_CLOSE_COM_PORT, portCom, error);
                break;
                
            case START_TONE_CMD: 
                if (response.matches("OK")) {
                    modelGui.setValue(ModelAbstract.enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(true));
                } else
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TONE, portCom, error);
                break; 
                
            case STOP_TONE_CMD: 
                if (response.matches("OK")) {
                    // During a frequency change, the stop result restarts the tone instead of
                    // reporting it stopped, and clears the flag.
                    if (inFreqChange) {
                        inFreqChange= false;
                        controller.startToneOnNewChannel();
                    } else
                        modelGui.setValue(ModelAbstract.enumSetValue.MDL_SET_START_TONE_STATUS, Boolean.toString(false));
                } else
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_TONE, portCom, error);
                break;

            case DT_ACI_CMD: 
                /* Send cmd result to BleScriptManager */
                bleScriptManager.putDtCmdResult(response);
                // By this point the verdict manager has received the result, including a failed
                // one. "OK" then reports the command as both done and executed.
                if (response.matches("OK")) {
                    LOGGER.info("ACI Command Successful Send");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, response);
                }
                else {
                    LOGGER.error("Unable to send ACI command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    
                    // A "No response" error is still reported as an error, yet
                    // MDL_SET_ACI_CMD_EXECUTED carries "OK". Other failures carry the raw
                    // response.
                    if (error.matches("No response"))
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, "OK");
                    else 
                        modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD_EXECUTED, response);
                }
                break;

            case START_TX_CMD: 
                if (response.matches("OK")) {
                    // After a restart on a new channel the flag is cleared, so nbTx keeps the
                    // count from earlier channels, and a channel chosen meanwhile is taken. During
                    // a PER test nothing is shown. A normal start zeroes nbTx and shows -1 for
                    // both the Rx and Tx counts.
                    if (this.inFreqChange) {
                        inFreqChange= false;
                        controller.changeTxFreq(controller.txChannelChosen);
                    } else if (!this.inTest){
                        nbTx = 0; 
                        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, MDL_UNDEFINED_PACKET_NB);
                        setTxStatus(true, MDL_UNDEFINED_PACKET_NB);
                    }
                }
                else {
                    // In a PER test, a failed tester transmit also stops the DUT receiver test.
                    if (this.inTest) 
                        controller.stopReceiverTest();
                
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                    nbTx = 0;    
                }
                break;  
                
            case START_RECEIVER_TEST_CMD: 
                if (response.matches("OK")) {
                    // A channel change restarts RX on the chosen channel. During a PER test, the
                    // started DUT receiver triggers the tester transmit on testerComPort with the
                    // parameters stored by setInTest. Otherwise the counts are reset and shown as
                    // undefined.
                    if (this.inFreqChange) {
                        inFreqChange= false;
                        controller.changeRxFreq(controller.rxChannelChosen);
                    } else if (this.inTest){
                        // Tester
                        controller.startTx(testerComPort, perlevel, perChannel, perDataLength,perPacketPayload, perTXPhy);
                    }
                    else {
                        nbRx=0;
                        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, MDL_UNDEFINED_PACKET_NB);
                        setRxStatus(true, MDL_UNDEFINED_PACKET_NB);
                    }
                }
                else {  
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                    // A failed receiver start ends any PER test and drops the accumulated RX
                    // count.
                    inTest= false;
                    nbRx = 0;
                }
                break;  
                
            case STOP_TX_CMD: 
                // Any response other than "ERROR" is a transmitted packet count. In a PER test,
                // the tester count is shown and the DUT receiver is stopped next. During a channel
                // change, the count is added to nbTx and TX restarts. Otherwise the status and the
                // total are shown.
                if (response.matches("ERROR")) {
                   checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                   nbTx = 0;
                }
                else {  
                    if (this.inTest) {
                        controller.stopReceiverTest();
                        modelGui.setValue(enumSetValue.MDL_SET_NB_TX_PACKET, response);    
                    }else if (this.inFreqChange) {
                       controller.startTxOnNewChannel();
                       nbTx= nbTx+Integer.parseInt(response);
                    }else
                        setTxStatus(false, response);
                }
                break;
                
            case STOP_RECEIVER_TEST_CMD: 
                // Mirrors STOP_TX_CMD for the receiver. In a PER test this result is the last
                // step: inTest is cleared and the received count is shown.
                if (response.matches("ERROR")) {
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                    nbRx = 0;
                }
                else {  
                    if (this.inTest) {
                        this.inTest= false;
                        modelGui.setValue(enumSetValue.MDL_SET_NB_RX_PACKET, response);
                    }else if (this.inFreqChange) {
                       controller.startRxOnNewChannel();
                       nbRx= nbRx+Integer.parseInt(response);
                    }else
                        setRxStatus(false, response);
                }
                break;

            case GET_ACI_DETAILS_CMD: 
                if (response.matches("OK")) {
                    LOGGER.info("Successful get command details");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else {
                    LOGGER.error("Unable to get command details");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
                
            case RESET_HW_CMD: 
                if (response.matches("OK")) {
                    LOGGER.info("Successful Reset");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else {
                    LOGGER.error("Unable to Reset");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
                
            case CHECK_ACI_DETAILS_CMD: 
                if (response.matches("OK")) {
                    LOGGER.info("Successful checked command");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else {
                    LOGGER.error("Unable to check command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
                
            case GET_OTA_DEVICES_CMD: 
                // A "No response" error counts as success here, just like a null error.
                if (error == null || "No response".equals(error)) {
                    LOGGER.info("Successful scannned devices");
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_SCAN_CMD_DONE, type.toString());
                }
                else {
                    LOGGER.error("Scan devices error");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
                
            case CONFIGURE_OTA_DEVICE_CMD: 
                // Any response other than "ERROR" is the chosen device name. It goes through
                // setValue, so the address before " - " is stored for getOtaDeviceAddress.
                if (response.matches("ERROR"))
                    modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                else {
                    setValue(ModelAbstract.enumSetValue.MDL_SET_OTA_DEVICE_NAME, response);
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_CONFIGURED, type.toString());     
                }
                break;
                
            case FLASH_OTA_DEVICE_CMD: 
                // "OK" means the device was flashed. "ERROR" aborts the OTA with the error text.
                // Any other response goes to the generic error path.
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_OTA_DEVICE_FLASHED, type.toString());
                }
                else if (response.matches("ERROR"))
                    modelGui.setValue(enumSetValue.MDL_OTA_ABORTED, error);
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
                
            case  BEACON_ONLINE_CONFIG_CMD:
            case BEACON_OFFLINE_CONFIG_CMD:
                // Beacon configuration is reported done without looking at the response or the
                // error.
                modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                modelGui.setValue(enumSetValue.MDL_BEACON_DEVICE_CONFIGURED, type.toString());
                break;
            // Any response other than "ERROR" is the RSSI value itself and is shown as is.
            case GET_RSSI_CMD: 
                /* TODO : Use error or response: different error message*/
                if (response.matches("ERROR")) 
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                else {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    modelGui.setValue(enumSetValue.MDL_RSSI_VALUE, response);
                }
                break;
                
            case START_RX_RSSI_CMD: 
                if (response.matches("OK")) 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
                
            case STOP_RX_RSSI_CMD: 
                if (response.matches("OK")) 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
            
            // Starting any 802.15.4 transmit or receive sets inTest. The "lqi" stream reads it
            // later, and STOP_RX_802154_CMD clears it.
            case START_TX_802154_CMD: 
                if (response.matches("OK")) {
                    this.inTest= true;
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else  
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                break;
                
            // This stop succeeds only on the response "0", not "OK".
            case STOP_TX_802154_CMD:  
                if (response.matches("0")) 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_TX, portCom, error);
                break;
              
            case START_TX_802154_CMD_CONTINUOUS:  
                if (response.matches("OK")) {
                    this.inTest= true;
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                break;
                
             case START_TX_802154_CMD_CONTINUOUS_WAVE:  
                if (response.matches("OK")) {
                    this.inTest= true;
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_START_TX, portCom, error);
                break;
                
            case START_RX_802154_CMD: 
                if (response.matches("OK")) {
                    this.inTest= true;
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                break;
                
            case STOP_RX_802154_CMD: 
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                    this.inTest= false;
                }
                else 
                    checkCmdResultError(enumErrId.MDL_ERROR_STOP_RX, portCom, error);
                break;

            case GET_OT_CMD_LIST:
            case GET_OT_CMD_PARAM:
            case THREAD_CMD_LINE:
                // Failures are reported, yet the OT verdict manager receives every result,
                // successful or not.
                if (!response.matches("OK"))
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                
                /* Send cmd result to OTScriptManager */
                otScriptManager.putDtCmdResult(response);
                break;

            case ADVERTISING_INIT_DEVICE:
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_INITIALIZED, response);
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case  ADVERTISING_SETUP :
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_SETUP, response);
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case  ADVERTISING_ENABLE :
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_ENABLE, response);
                }else{
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case STOP_SCAN_CMD: 
                 if (!response.matches("OK")) {
                    LOGGER.error("Could not abort current command");
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                }
                break;
            case PEER_CONNECT_CMD: 
                // Any response other than "ERROR" is the peer profile, which is shown before the
                // connected flag is set.
                if (response.matches("ERROR")) {
                    LOGGER.warn("Could not Connect to peer");
                    //set using value the connected status
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false)); 
                }else{
                    modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, response);
                    //set using value the connected status
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(true)); 
                }
                break;
                
            case PEER_DISCONNECT_CMD: 
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_PEER_CONNECTED, Boolean.toString(false));
                    modelGui.setValue(enumSetValue.MDL_PEER_PROFILE, "");
                }
                else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    LOGGER.warn("Could not disconnect from peer");
                }
            break;
                
            case PEER_READ_CMD: 
                if (response.matches("ERROR"))
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                else {
                    modelGui.setValue(enumSetValue.MDL_CHARAC_VALUE, response);
                }
                break;
                
            case PEER_WRITE_CMD: 
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
                
            case PEER_NOTIFY_CMD: 
                if (response.matches("OK")) {
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }
                else
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                break;
             // Explorer, PAN ID and channel results are judged by a null error, and the response
             // carries the effective value.
             case EXPLORER_CMD:
                if (error == null){
                    LOGGER.info("Explore Thread network successful");
                    modelGui.setValue(enumSetValue.MDL_EXPLORER_RESULT, response);
                }
                else {
                    checkCmdResultError(enumErrId.MDL_ERROR_EXPLORER, portCom, error);
                    LOGGER.debug("ERROR EXPLORER");
                    
                }
                break;
             case PANID_CONFIG_CMD:
                if (error == null){
                    LOGGER.info("Effective panid = " + response);
                    modelGui.setValue(enumSetValue.MDL_PANID_RESULT, response);
                }
                else {
                    checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                    LOGGER.debug("ERROR PANID");
                    
                }
                break; 
             case CHANNEL_CONFIG_CMD:
                if (error == null){
                    LOGGER.info("Effective channel = " + response);
                    modelGui.setValue(enumSetValue.MDL_CHANNEL_RESULT, response);
                }
                else {
                    // This exact error text maps to MDL_ERROR_PANID_UNCONFIGURED; any other text
                    // stays generic.
                    if (error.equals("Unable to start thread because panid is not configured yet")){
                        checkCmdResultError(enumErrId.MDL_ERROR_PANID_UNCONFIGURED, portCom, error);
                        LOGGER.debug("ERROR PANID UNCONFIGURED");
                    }
                    else{
                        checkCmdResultError(enumErrId.MDL_ERROR_UNDEFINED, portCom, error);
                        LOGGER.debug("ERROR CHANNEL");
                    }
                }
                break;   
            // LQI, ED and CCA starts set inTest, so the matching data stream can stop the receiver
            // after a single result.
            case GET_LQI_802154_CMD: 
                if (response.matches("OK")) {
                    this.inTest= true; 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else  
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                break;
                
            case  GET_ED_802154_CMD: 
                if (response.matches("OK")) {
                    this.inTest= true; 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else  
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                break;
                
            case GET_CCA_802154_CMD: 
                if (response.matches("OK")) {
                    this.inTest= true; 
                    modelGui.setValue(enumSetValue.MDL_CMD_DONE, type.toString());
                }   
                else  
                    checkCmdResultError(enumErrId.MDL_ERROR_START_RX, portCom, error);
                break;
                
             case START_SNIFFER_CMD:
                 // The response is shown as the sniffer version, with no success check.
                 modelGui.setValue(enumSetValue.MDL_SNIFFER_VERSION, response);
                 break;
                
            default: 
                LOGGER.warn("Unsupported Command: " + type.toString());
                break;
        }
    }
    
     /**
     * Set the Data streams
     *
     * @param name
     * @param data
     */
    public void setDataStream(String name, String data) {
        
        // Dispatches a named data stream from the device side, matching names exactly. Most names
        // forward data to one GUI id. The ACI_ names also build aciCmdParams. The 802.15.4 counts
        // feed computeLastMeas, which may stop the receiver or compute PER. Unknown names are
        // logged.
        switch (name) {
            case "List":
                setPortsCom(data);
                break;
            case "COM PORT":
                setAciLogPortCom(data);
                break;
            case "Number":
                setAciLogNumber(data);
                break;
            case "Time":
                setAciLogTime(data);
                break;
            case "Type":
                setAciLogType(data);
                break; 
            case "Raw":
                setAciLogRaw(data);
                break;
            case "Parameter":
                setAciLogParameter(data);
                break;
            case "Value":
                setAciLogValue(data);
                break;
            case "Error":
                setAciCmdStatus(data);
                break;                
            case "Literal":
                setAciLogLiteral(data);
                break;
            case "Info":
                  setAciLogInfo(data);
                  break;
            case "ACI commands name":
                  setAciCommandList(data);
                break;
            case "ACI_Parameter":                           
                setCmdDetailsParameter(data);
                break;
            case "ACI_Value": 
                setCmdDetailsValue(data);
                break;
            case "ACI_Literal": 
                setCmdDetailsLiteral(data);
                break;   
            case "ACI_Info": 
                setCmdDetailsInfo(data);
                break; 
            case "ACI_Min_value": 
                setCmdDetailsMinValue(data);
                break; 
            case "ACI_Max_value": 
                setCmdDetailsMaxValue(data);
                break; 
            case "ACI_Default_value": 
                setCmdDetailsDefaultValue(data);
                break; 
            case "ACI_Picklist_values":
                setCmdDetailsPicklist(data);
                break; 
            case "ACI_Is_enumerable": 
                setCmdDetailsIsEnumerable(data);
                break;
            case "ACI_Is_editable": 
                setCmdDetailsIsEditable(data);
                break;  
            case "ACI_Need_check": 
                setCmdDetailsNeedCheck(data);
                break;  
            case "ACI_Escape_char": 
                setCmdDetailsEscapeValue(data);
                break;        
            case "DEVICE_ID":                        
                setDevices(data);
                break;             
            case "Flash_Progress":
                modelGui.setValue(enumSetValue.MDL_SET_OTA_FLASH_PROGRESS, data);
                break;
            case "CLI LINE":
                modelGui.setValue(enumSetValue.MDL_SET_THREAD_CMD_RESULT, data);
                break;     
            case "CMD LINE":
                modelGui.setValue(enumSetValue.MDL_SET_802154_CMD_RESULT, data);
                break; 
            case "nbOfTxComplete":
                // The TX count is stored first; in a PER test this asks the DUT to stop receiving.
                // A single measurement also shows the count and signals that the test ended. A
                // continuous one shows nothing here.
                computeLastMeas(enumSetValue.MDL_SET_NB_802154_TX_PACKETS, data);

                if (measType != ModelAbstract.MeasType.CONTINOUS){
                    modelGui.setValue(enumSetValue.MDL_SET_NB_802154_TX_PACKETS, data);
                    modelGui.setValue(enumSetValue.MDL_TEST_TERMINATED, null);
                }
                break;  
            case "nbOfTxCompleteButFailed":
                modelGui.setValue(enumSetValue.MDL_SET_NB_802154_TX_PACKETS_FAILED, data);
                break;      
            case "nbOfTxWithCSMAFailed":
                modelGui.setValue(enumSetValue.MDL_SET_NB_802154_CSMA_FAILED, data);
                break;  
            case "nbOfTxTimeout":
                modelGui.setValue(enumSetValue.MDL_SET_NB_802154_PACKETS_TIMEOUT, data);
                break;  
            case "lastTxResult":
                    modelGui.setValue(enumSetValue.MDL_SET_802154_LAST_RESULT, data);
                break;                 
            case "continuousModeState":
                modelGui.setValue(enumSetValue.MDL_SET_802154_CONTINUOUS_MODE_STATE, data);
                break;  
            case "result":
                modelGui.setValue(enumSetValue.MDL_SET_802154_RESULT, data);
                break;                  
            case "nbPacket":
                // The RX count completes a PER or receiver measurement inside computeLastMeas.
                computeLastMeas(enumSetValue.MDL_SET_NB_802154_RX_PACKETS, data);
                break;  
            case "rssi":
                computeLastMeas(enumSetValue.MDL_SET_RSSI_802154, data);
                break;  
            case"lqiLastFrame":
                computeLastMeas(enumSetValue.MDL_SET_LQI_802154, data);
                break;
            case "lqi":
                // In PER and receiver tests, the LQI is only stored with the current measurement.
                // In LQI, ED and CCA tests it is shown. A single run still in test then stops the
                // receiver, while a continuous run, or one no longer in test, asks for the next
                // measurement. Other test types ignore it.
                if (testType == ModelAbstract.TestType.IEEE_802_15_4_PER || 
                     testType == ModelAbstract.TestType.IEEE_802_15_4_RECIEVER){
                    computeLastMeas(enumSetValue.MDL_SET_LQI_802154, data);
                } else if (testType == ModelAbstract.TestType.IEEE_802_15_4_LQI
                        || testType == ModelAbstract.TestType.IEEE_802_15_4_ED
                        || testType == ModelAbstract.TestType.IEEE_802_15_4_CCA) {
                    modelGui.setValue(enumSetValue.MDL_SET_LQI_802154, data);
                    if (inTest && measType != ModelAbstract.MeasType.CONTINOUS)
                        controller.stop802154Rx(comPortSelected, "LQI_RESULT", false);
                    else controller.nextMeasurement();
                }
                break;
            case "ed":
                modelGui.setValue(enumSetValue.MDL_SET_ED_802154, data);
                // A single ED result, like a CCA one below, stops the receiver with a tag naming
                // the result. Continuous mode asks the controller for the next measurement
                // instead.
                if (measType != ModelAbstract.MeasType.CONTINOUS)
                    controller.stop802154Rx(comPortSelected, "ED_RESULT", false);
                else controller.nextMeasurement();
                break; 
            case "cca":
                modelGui.setValue(enumSetValue.MDL_SET_CCA_802154, data);
                if (measType != ModelAbstract.MeasType.CONTINOUS)
                    controller.stop802154Rx(comPortSelected, "CCA_RESULT", false);
                else controller.nextMeasurement();
                break;               
            case "DSI_THREAD_SUBCMD":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD, data);
                break;
            case "DSI_THREAD_CMD_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_NAME, data);
                break;
            case "DSI_THREAD_CMD_IS_GETTER":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_HAS_GETTER, data);
                break;
            case "DSI_THREAD_CMD_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_CMD_INFO, data);
                break;
            case "DSI_THREAD_CMD_PARAM_NAME":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_NAME, data);
                break;
            case "DSI_THREAD_CMD_PARAM_TYPE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_TYPE, data);
                break;
            case "DSI_THREAD_CMD_PARAM_MIN":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MIN, data);
                break;
            case "DSI_THREAD_CMD_PARAM_MAX":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_MAX, data);
                break;
            case "DSI_THREAD_CMD_PARAM_DEFAULT":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_DEFAULT, data);
                break;
            case "DSI_THREAD_CMD_PARAM_OPTIONAL":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_OPTIONAL, data);
                break;
            case "DSI_THREAD_CMD_PARAM_CURRENT_VALUE":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_VALUE, data);
                break;
            case "DSI_THREAD_CMD_PARAM_INFO":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_INFO, data);
                break;
            case "DSI_THREAD_CMD_PARAM_PICKLIST":
                modelGui.setValue(enumSetValue.MDL_SET_OT_PARAM_PICKLIST, data);
                break;
            case "SCRIPT_LINE_RESPONSE_DONE":
                modelGui.setValue(enumSetValue.MDL_SET_STAT_OF_OT_COMMAND_LINE, data);
                // The status is always shown; only "Done" marks the command line as executed.
                if ("Done".equals(data))
                    modelGui.setValue(enumSetValue.MDL_SET_CMD_LINE_EXECUTED, "OK");
                break;
            case "DATASTREAM_ADV_RESPONSE":
                // The SUCCESS checks read the flags left by the previous message, before this
                // message updates them. "HCI_LE_CONNECTION_COMPLETE_EVENT" followed by "SUCCESS"
                // sends true, and "Disconnection Complete" followed by "SUCCESS" sends false. Any
                // other non-empty message, SUCCESS included, clears both flags. An empty message
                // leaves the flags as they are.
                if ("SUCCESS".equals(data)&& deviceDisconnectionComplete){
                     modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(false));
                }
                else if ("SUCCESS".equals(data) && deviceConnectionEvent){                    
                    modelGui.setValue(enumSetValue.MDL_ADVERTISING_RESPONSE, Boolean.toString(true));
                }
                if ("HCI_LE_CONNECTION_COMPLETE_EVENT".equals(data))
                    deviceConnectionEvent= true;    
                else if (!data.isEmpty())
                    deviceConnectionEvent= false;
                if ("Disconnection Complete".equals(data))
                    deviceDisconnectionComplete =true;
                else if (!data.isEmpty())
                    deviceDisconnectionComplete =false;
                break;
            // Local streams fill the measurement record: a new measurement number clears it first,
            // and then channel, power level and frame length are added.
            case "LOCAL_DATASTREAM_CHANNEL_UNDER_TEST":
                computeLastMeas(enumSetValue.MDL_CHANNEL_UNDER_TEST, data);
                break;        
            case "LOCAL_DATASTREAM_NEW_MEAS":
                computeLastMeas(enumSetValue.MDL_SET_NEW_MEAS_NB, data);
                break;
            case "LOCAL_DATASTREAM_POWER_LEVEL":
                computeLastMeas(enumSetValue.MDL_SET_POWER_LEVEL, data);
                break;
            case "LOCAL_DATASTREAM_FRAME_NUMBER":
                computeLastMeas(enumSetValue.MDL_SET_FRAME_LENGTH, data);
                break;
            case "LOCAL_DATASTREAM_END_MEAS":
                modelGui.setValue(enumSetValue.MDL_END_OF_MEAS, data);
                break;
                
            default:
                LOGGER.warn("Unsupported data stream" + name);
                break;
        }
    }    

    /**
     * Set an Error
     * @param errId
     * @param comPort
     * @param error
     */
    @Override
    public void setError(enumErrId errId, String comPort, String error) {
        
        modelGui.setError(errId, comPort, error);
    }
    
    /**
     * Set the list of ACI commands available on a COM port
     *
     * @param list
     */
    private void setAciCommandList(String list) {
        // The list has the form "<port>;<cmd>;<cmd>...". The first field decides whether it is the
        // DUT list or the tester list, and a list for any other port is ignored. Keys start from
        // 0 at each new DUT list, and the index ends one past the last key: "P;A;B" stores 0→A
        // and 1→B and leaves the index at 2. Only the DUT list is forwarded to the GUI.
        String [] result; 
        
        result= list.split(";");         
        if (comPortSelected!=null && comPortSelected.equals(result[0])){
            aciCmdList.clear();
            Model.setAciCmdIndex(0);
            for (int i = 1; i < result.length; i++) {
                aciCmdList.put(aciCmdIndex, result[i]);
                modelGui.setValue(enumSetValue.MDL_SET_ACI_CMD, result[i]);
                Model.setAciCmdIndex(Model.aciCmdIndex + 1);
            }
        }else if (testerComPort!=null && testerComPort.equals(result[0])){
            aciCmdForTesterList.clear();
            // Tester keys continue from the previous tester list. If a first list of two names
            // used keys 0 and 1, a second list "T;A;B" stores A at 2 and B at 3.
            if (Model.aciCmdIndexForTester < 0)
                Model.setAciCmdIndexForTester(0);
            for (int i = 1; i < result.length; i++) {
                aciCmdForTesterList.put(Model.aciCmdIndexForTester, result[i]);
                Model.setAciCmdIndexForTester(Model.aciCmdIndexForTester + 1);
            }
        }         
    }

    /**
     * Check the error
     * @param errId
     * @param portCom
     * @param error
     */
    void checkCmdResultError(enumErrId errId, String portCom, String error){
        
        // The error text picks the error id. "No response" becomes a timeout for the DUT, the
        // tester or an unmatched port. "Version information is not correct" becomes
        // MDL_ERROR_GET_VERSION for DUT or tester, and nothing is raised for other ports. "Bad
        // parameter" becomes MDL_ERROR_BAD_PARAMETER, and any other text keeps errId. Texts must
        // match whole, and error must be non-null.
        if (error.matches("No response")) {
            if (comPortSelected!=null && portCom.matches(comPortSelected)){
                LOGGER.info("DUT : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT, portCom, error);
            } 
            else if (testerComPort!=null && portCom.matches(testerComPort)){
                LOGGER.info("Tester : Plug In timeout on get version");
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_TESTER, portCom, error);
            } else{
                modelGui.setError(enumErrId.MDL_ERROR_PI_TIMEOUT_NO_PORT, portCom, error);
                LOGGER.info("Plug In timeout on get version, no port match");
            }
        }
        else if (error.matches("Version information is not correct")) {
            if (comPortSelected!=null && portCom.matches(comPortSelected)){
                LOGGER.info("DUT : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            } else if (testerComPort!=null && portCom.matches(testerComPort)) {
                LOGGER.info("Tester : Plug In get version not correct");
                modelGui.setError(enumErrId.MDL_ERROR_GET_VERSION, portCom, error);
            }         
        }
        else if (error.matches("Bad parameter")) {
            LOGGER.info("Bad parameter");
            modelGui.setError(enumErrId.MDL_ERROR_BAD_PARAMETER, portCom, error);
        }
        else {    
            LOGGER.error("Command Error value : " + error);
            modelGui.setError(errId, portCom, error);
        }
    }
    
    /**
     * Set the test status and store the PER test parameters
     *
     * @param status
     * @param level
     * @param channel
     * @param dataLength
     * @param packetPayload
     * @param txPhy
     */
    void setInTest(boolean status, int level, int channel, int dataLength, int packetPayload, int txPhy) {
       
        // The parameters are stored only when a test starts. setInTest(false, ...) keeps the old
        // values and just ends the test flag. START_RECEIVER_TEST_CMD later replays them to the
        // tester.
        this.inTest=status;
        if (inTest){
            perlevel= level;
            perChannel= channel;
            perDataLength=dataLength;
            perPacketPayload=packetPayload;
            perTXPhy= txPhy;
        }
    }

    /**
     * Static setter, so the change applies to every Model instance.
     */
    public static void setAciCmdIndex(int aciCmdIndex) {
        Model.aciCmdIndex = aciCmdIndex;
    }

    public Integer getCurrCmdIndex() {
        return currCmdIndex;
    }

    public void setCurrCmdIndex(Integer currCmdIndex) {
        this.currCmdIndex = currCmdIndex;
    }

    public Timer getDtCmdTimer() {
        return dtCmdTimer;
    }

    public void setDtCmdTimer(Timer dtCmdTimer) {
        this.dtCmdTimer = dtCmdTimer;
    }
    
    /**
     * This is the cancellation done at the start of setCommandResult. It can be called when no
     * timer is set. It holds the controller, which arms the timer while holding it too.
     */
    public void resetDtCmdTimer() {
        synchronized (controller) {
            if (this.dtCmdTimer != null) {
                this.dtCmdTimer.cancel();
                this.dtCmdTimer.purge();
            }
            // Cleared in every case, so getDtCmdTimer returns null once a result has been handled.
            this.dtCmdTimer = null;
        }
    }

    public boolean isInScriptRecording() {
        return this.inScriptRecording;
    }

    public void setInScriptRecording(boolean inScriptRecording) {
        this.inScriptRecording = inScriptRecording;
    }
    
    /**
     * Each recorded command marks the recording non-empty in the GUI. This form passes the name
     * and parameters separately; the overload below passes a whole line.
     */
    void registerNewCmd(String name, String params){
        this.scriptRecorder.registerNewCmd(name, params);
        setScriptRecordingIsEmpty(false);
    }
    
    void registerNewCmd(String line){
        this.scriptRecorder.registerNewCmd(line);
        setScriptRecordingIsEmpty(false);
    }

    public String getOtaImageFile() {
        return otaFilePath;
    }

    public String getOtaBaseAddress() {
        return otaBaseAddress;
    }
    
    String getOtaDeviceAddress(){
        return this.otaDeviceAddress;
    }

    /**
     * Sends the flag as "true" or "false". True is sent only when a recording starts.
     */
    private void setScriptRecordingIsEmpty(boolean value) {
        modelGui.setValue(enumSetValue.MDL_SCRIPT_RECORDING_IS_EMPTY, Boolean.toString(value));
    }

    public BleScriptVerdictManager getBleScriptManager() {
        return bleScriptManager;
    }
    
    public OTScriptVerdictManager getOTScriptManager() {
        return otScriptManager;
    }
    
    /**
     * Outside RSSI-only mode, each call removes the oldest queued parameter set, so measurements
     * must be reported in the order their parameters were queued. In RSSI-only mode, the newest
     * set is reused without removal. The queue must not be empty. Index 2 is the packet payload
     * and index 3 the data length, as setParametersOfTest stores them.
     */
    public Map<String, String> getTestParameter() {
        String [] myParamOfTest;
        
        if (rssiOnly)
            myParamOfTest= paramsOfTest.peekLast();
        else
            myParamOfTest= paramsOfTest.poll();
            
        HashMap<String, String> parameter = new HashMap<>();        
        parameter.put("Channel", myParamOfTest[0]);
        parameter.put("PA level", myParamOfTest[1]);
        parameter.put("Packet payload", myParamOfTest[2]);
        parameter.put("Length of data (bytes)", myParamOfTest[3]);
        parameter.put("PHY", myParamOfTest[4]);

        return parameter;
    }
    
    public void setParametersOfTest(int channel, int perLevel, int dataLength, int packetPayload, int phy) {
        // The slots are filled in the order channel, level, payload, length, PHY, which differs
        // from the argument order. Outside recording, nothing is queued.
        String [] paramOfNextTest = {"", "", "", "", ""};
    
        if (inRFRecording){
            paramOfNextTest[0]= Integer.toString(channel);   
            paramOfNextTest[1]= Integer.toString(perLevel);    
            paramOfNextTest[2]= Integer.toString(packetPayload);
            paramOfNextTest[3]= Integer.toString(dataLength);
            paramOfNextTest[4]= Integer.toString(phy);
            paramsOfTest.addLast(paramOfNextTest);
        }
    }
    
    /**
     * Searches the names, not the keys, so it scans the whole DUT list.
     */
    public boolean isAvailableCommand (String cmd) {
        return aciCmdList.containsValue(cmd);
    }

    public static void setAciCmdIndexForTester(int cmdIndex) {
        Model.aciCmdIndexForTester = cmdIndex;
    }
    
    public boolean isAvailableTesterCommand (String cmd) {
        return aciCmdForTesterList.containsValue(cmd);
    }

    /**
     * Must be called before the stop command of a channel change. The start or tone-stop result
     * that follows clears the flag.
     */
    void setInFreqChange() {
        this.inFreqChange=true;     
    }

    boolean isInFreqChange() {
        return inFreqChange;
    }
    
    /**
     * PER is the percentage of transmitted frames that were not received, formatted with at most
     * two decimals. For tx 1000 and rx 987 it is 100*13/1000, giving "1.3". With no transmitted
     * frames, the value stays null and is still stored. In both cases the controller is asked for
     * the next measurement, and both strings must parse as numbers.
     */
    public void setPER(String rxFramesNB, String txFramesNB){
        String perValue = null;
        
        DecimalFormat perFormat = new DecimalFormat("#.##");
        if (Integer.parseInt(txFramesNB) > 0) 
            perValue = perFormat.format(100*(Float.valueOf(txFramesNB)-Float.valueOf(rxFramesNB))/Float.valueOf(txFramesNB));
         else 
            LOGGER.info("PER issue: No tx frame received");
        computeLastMeas(enumSetValue.MDL_SET_802154_PER, perValue);
        LOGGER.info("PER done: "+perValue +'%'); 
        controller.nextMeasurement();
    }

    /**
     * Stores value under id, then reacts by test type. In a PER test, the TX count triggers
     * stop802154Rx and the RX count triggers setPER. setPER then re-enters here with the PER,
     * which sends the whole record to the GUI and, when recording, to the report. In a receiver
     * test the RX count alone sends the record. testType must be set before the switch reads it.
     */
    public void computeLastMeas(enumSetValue id, String value) {
        // clean table of measurements
        if (enumSetValue.MDL_SET_NEW_MEAS_NB == id)
            this.lastMeasurement.clear();

        this.lastMeasurement.put(id, value);

         switch (testType) {
            case IEEE_802_15_4_PER:
                if (enumSetValue.MDL_SET_NB_802154_RX_PACKETS == id) 
                    setPER(lastMeasurement.get(enumSetValue.MDL_SET_NB_802154_RX_PACKETS), 
                           lastMeasurement.get(enumSetValue.MDL_SET_NB_802154_TX_PACKETS));
                if (enumSetValue.MDL_SET_NB_802154_TX_PACKETS == id) 
                    controller.stop802154Rx(comPortSelected, "RX_RESULT", false);
                if (enumSetValue.MDL_SET_802154_PER == id) {
                    modelGui.setValues(enumSetValue.MDL_802154_PER_MEAS, lastMeasurement);
                    if (inRFRecording)
                        rfTestReport.addTestMeasurement(value, lastMeasurement);                    
                }
                break;            
            case IEEE_802_15_4_RECIEVER:
                if (enumSetValue.MDL_SET_NB_802154_RX_PACKETS == id) 
                    modelGui.setValues(enumSetValue.MDL_802154_PER_MEAS, lastMeasurement);
                break;
              default:
                LOGGER.info("Type of measurement not managed: " + testType);
    }          
    }
    
    public ModelAbstract.TestType getTestType() {
        return testType;
    }

    /**
     * Read by the ED, CCA, LQI and TX-count streams to choose between stopping and continuing.
     */
    public void setMeasType(ModelAbstract.MeasType type) {
        measType= type;
    }
    
    public ModelAbstract.MeasType getMeasType() {
        return measType;
    }

    void notifyAttr(String handle, String attrValue) {
        // The GUI receives handle and value joined by ';', as in "h;v".
        modelGui.setValue(enumSetValue.MDL_ATTRIBUTE_VALUE_NOTIFY, handle+";"+attrValue);
    }
    
    void notifyDisconnect(String connectionHandle ) {
        modelGui.setValue(enumSetValue.MDL_PEER_DISCONNECT_NOTIFY, connectionHandle);        
    }
}
