/*
 * Drives one RF test board over a serial port. Opening stores mode, port, role and requester,
 * opens a ProtocolFacade and sends a version probe; its answer picks the 802.15.4 or OpenThread
 * API and is reported back as an OPEN result. After that, sendCommand allows one command in flight
 * at a time, held in cmdObject and guarded by a one-shot timeout timer. Replies arrive through
 * sendCliResp and are queued in mailbox under the plugin's queue lock. A consumer then calls
 * processMailbox, which feeds processCmdLineResp; it parses the reply, frees the device on a final
 * result and calls the command's requester.
 */
package com.st.mtt.rfcommonplugin;

import com.st.mtt.clitoolprotocol.CliResp;
import com.st.mtt.clitoolprotocol.ITFCliPluginAPI;
import com.st.mtt.rfcommonplugin.DeviceCmdResult.ResultStatus;
import com.st.mtt.rfcommonplugin.Parameter.ParameterId;
import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.API802154;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts both as the protocol's response sink, passed as ITFCliPluginAPI to ProtocolFacade.open, and
 * as the requester whose setCmdResult handles the version probe.
 */
public class RfDevice implements ITFCliPluginAPI, ItfCmdRequester{
    
    /** The possible mode. */
     public  enum DeviceMode {
        /**
         * RF802154 selects the 802.15.4 version probe, the echo wait in sendCommand and the
         * 802.15.4 API; every other mode gets the OpenThread API once a version arrives.
         */
        UNDEFINED,
        BLE,
        RF802154,
        THREAD
    }
    
    public static enum ConnectionState {
        NOT_CONNECTED, 
        CONNECTED
    }

    /**
     * The role is only stored by open and returned by getRole.
     */
    public enum DeviceRole {
        NONE,
        DUT, 
        TESTER
    }
    /*
     * private data
     */
    private static final Logger LOGGER = LogManager.getLogger(RfDevice.class.getName());
    /**
     * Kept until open runs, which sets "Undef" until a version reply replaces it.
     */
    public static final String UNDEFINED_VERSION = "";
    
    private DeviceMode mode;

    private ConnectionState connectionState;
    /**
     * The single command in flight. While it is non-null, sendCommand refuses with ERR_BUSY;
     * processCmdLineResp, abortCommand, commandTimeout and close clear it.
     */
    private DeviceCmd cmdObject;
    
	private DeviceRole role;
    private String version;
    private String port;

    private ProtocolFacade protocolObject;
    
    /**
     * When set, every open reuses this facade instead of constructing a new one.
     */
    private ProtocolFacade protocolTestObject;
    
    // Use by device: inform of cmd completion
    private ItfCmdRequester requester;
    
    /**
     * Receives replies for the UI and supplies the lock object that guards mailbox.
     */
    private final ItfCommonPlugin plugin;
    
    
    /**
     * Taken from the current command, and still governs logging of replies that arrive after it
     * ends.
     */
    private boolean logToUI;
    
    /**
     * When true in 802.15.4 mode, sendCommand waits for the echo identifier before sending.
     */
    private boolean promptIsWait;
    
	/**
	 * Null until a version reply completes, except on the new PHY path, where open builds it
	 * directly.
	 */
	private  API standard;

    /**
     * One-shot daemon timer; null when no timeout is pending.
     */
    private Timer commandTimer;

    private boolean isDebug;
    
    /**
     * Version retries made so far; reset on success or on giving up.
     */
    private int counter = 0;
    
    /**
     * Multiplier for the command timeout: 10 normally, 3 for the version probe.
     */
    private long timeoutFactor;
    
    /**
     * Filled on the protocol's thread and drained by processMailbox, both under
     * plugin.getQueueSynchro().
     */
    private final LinkedList<String> mailbox; // used by protocol subsystem to inform device of response
    
    /**
     * Serves both as the probe's timeout factor and as its retry limit, which is doubled for
     * 802.15.4.
     */
    private final int GET_VERSION_TIMEOUT_FACTOR = 3;
    
    /**
     * Set when the board answers the probe as a new PHY_VALID_CLI; the next open then sends the
     * PHY_VALID_CLI variant.
     */
    private boolean newPhyValidCli = false;
    
	/**
	 * Starts disconnected, with no command, undefined mode and no test facade.
	 */
	public RfDevice(final ItfCommonPlugin dataStreamItf){
        this.role = DeviceRole.NONE;
        LOGGER.trace("BEGIN");
        this.version = UNDEFINED_VERSION;
        connectionState = ConnectionState.NOT_CONNECTED;
        cmdObject = null;
        port = "";
        mode = DeviceMode.UNDEFINED;
        requester = null;
        logToUI = true; 
        promptIsWait = true;
        plugin = dataStreamItf;
        this.mailbox = new LinkedList<String>();
        setTestProtocol(null);
        // Debug mode is detected from the JVM debug agent argument
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        this.isDebug = (arguments.toString().contains("jdwp"));
        LOGGER.trace("END");
        timeoutFactor = 10;
    }
  
    /**
     * Handles only GET_VERSION results. Success builds the API and reports OPEN complete to the
     * stored requester. A new-PHY answer reopens with that variant. Any other result closes and
     * reopens until counter reaches maxTry, then reports an OPEN error carrying the original error
     * code. With maxTry 3, failures at counter 0, 1 and 2 retry and the fourth failure is
     * reported: four attempts in all, seven for 802.15.4.
     */
    @Override
    public void setCmdResult(final DeviceCmdResult result) {
        LOGGER.trace("BEGIN");
        /*
         * Note: When receiving result of GET_VERSION cmd this function is call as it is a internal cmd
         */
        if(result.getCmdId() == DeviceCmd.DeviceCmdId.GET_VERSION) {
        	int maxTry = GET_VERSION_TIMEOUT_FACTOR; 
        	if(mode == DeviceMode.RF802154) {
        		maxTry =  GET_VERSION_TIMEOUT_FACTOR * 2 ;
        	}  
            if (result.getResStatus() == ResultStatus.RESULT_COMPLETE){
                version = result.getParam(ParameterId.VERSION).getString();         
                if(mode == DeviceMode.RF802154) {
                	standard = new API802154(version);
                }else {
                    standard = new APIOpenThread(version);
                }
                LOGGER.trace("Version received : " + version);
                // Reset so that a later open gets the full retry budget.
                counter = 0;
              
                final DeviceCmdResult openResult = new DeviceCmdResult(DeviceCmd.DeviceCmdId.OPEN, ResultStatus.RESULT_COMPLETE);
                requester.setCmdResult(openResult);
            } 

            else if (result.getResStatus() == ResultStatus.RESULT_NEW_PHY_VALID_CLI) {
            	newPhyValidCli = true;
            	// Cancelled before the pause, so the probe's timer cannot fire during the wait and
            	// reopen.
            	cancelCmdTimer();
            	final long start = System.currentTimeMillis();
            	// Busy-waits 300 ms on the thread delivering this result before closing.
            	while ((System.currentTimeMillis()-start) < 300) 
                { 
                } 
            	
            	this.close();
            	// With newPhyValidCli now true, open sends the PHY_VALID_CLI probe.
            	this.open(); //redirect.
            	
            }      
            else {
                // close clears cmdObject and the connection state, so the reopen starts from a
                // free device.
                this.close();
                if (counter < maxTry) {
                    cancelCmdTimer();
                    this.open(); //redirect.
                    counter++;
                } 
                else {
                	counter = 0;//reset counter
                    final DeviceCmdResult openResult = new DeviceCmdResult(DeviceCmd.DeviceCmdId.OPEN, ResultStatus.RESULT_ERROR);
                    // Passes on the error code of the failed probe result.
                    openResult.addParam(result.getParam(ParameterId.ERROR_CODE));
                    requester.setCmdResult(openResult);
                }
               
            }
        }
        else{
            LOGGER.error("Unexpected internal request)");
        }
        LOGGER.trace("END");
    }
    
    /**
     * Takes effect only on later opens.
     */
    public void setTestProtocol(ProtocolFacade protocolObj){
    	LOGGER.trace("BEGIN");
    	this.protocolTestObject = protocolObj;
    	LOGGER.trace("END");
    }
    
	public DeviceMode getMode() {
        return mode;
    }
    
    public ProtocolFacade getProtocol(){
    	return this.protocolObject;
    }
    public ConnectionState getConnectionState() { 
        return connectionState;
    }
    
    public DeviceRole getRole() {
        return role;
    }
    
    public String getVersion() {
        return version;
    }
    
    public String getPort() {
        return port;
    }

    /**
     * Chooses the facade the same way the private open does, without opening a port.
     */
    public void setProtocol(){
    	if(this.protocolTestObject != null){
        	this.protocolObject = protocolTestObject;
        }
        else{
        	this.protocolObject = (new ProtocolFacade());
        }
    }
    
    /** open a new com port
     * 
     * @param mode selected mode
     * @param port port to be opened
     * @return OpStatus Operation status
     */
    public OpStatus open(DeviceMode mode, String port, DeviceRole role, ItfCmdRequester requester) {
        LOGGER.trace("BEGIN");
        this.mode = mode;
        this.role = role;
        this.port = port;
        this.requester = requester;
        // Resetting the version and the PHY flag makes a fresh open probe with the default version
        // command.
        this.version = "Undef";
        this.newPhyValidCli =false;

        // The OPEN outcome arrives later through requester.setCmdResult; the returned status
        // covers only opening the port and sending the probe.
        return open();
    }
    
    /** close port
     * 
     * @return OpStatus Operation status
     */
    public OpStatus close() {
        LOGGER.trace("BEGIN");
        // Does nothing when already closed, and returns SUCCESS either way.
        if(protocolObject != null) {
        	protocolObject.close();
        	protocolObject = null;
        	cmdObject = null;
            connectionState = ConnectionState.NOT_CONNECTED;
            LOGGER.trace("END");
        }
        return OpStatus.SUCCESS;
    }
    
    /**
     * Send a command to the STA
     * 
     * @param cmd
     *            command to be sent
     * @param requester
     *            requester of the command
     * 
     * @return operation status
     */
    public OpStatus sendCommand(final DeviceCmd cmd, final ItfCmdRequester requester) {
    	// Reset on every call so that a previous command's factor never carries over; the branches
    	// below may raise or lower it.
    	this.timeoutFactor = 10;
    	int lengthOfBuffer; 
        LOGGER.trace("BEGIN");
        final OpStatus status;
        // The checks run in this order, so a null command on a busy device reports ERR_BUSY.
        if(this.connectionState == ConnectionState.NOT_CONNECTED) {
            LOGGER.warn("Device is not connected");
            status = OpStatus.ERR_NOT_CONNECTED;
        }
        else if(this.cmdObject != null) {
            LOGGER.warn("Device is busy");
            status = OpStatus.ERR_BUSY;
        }
        else if(cmd == null) {
            LOGGER.warn("Command is null");
            status = OpStatus.ERR_NULL_CMD;
        }
        else {
        	// This requester receives early errors only; parsed results go to
        	// cmdObject.getRequester() in processCmdLineResp.
        	this.requester = requester;
            this.cmdObject = cmd;
            this.logToUI = cmd.isLogToUi();
            this.promptIsWait = cmd.promptIsWaiting();
            // A defined NB_FRAME scales the timeout; an empty NB_FRAME means the frame count is
            // read from TX_FRAME instead.
            if(cmdObject.isDefined(ParameterId.NB_FRAME)) {
            	if(cmdObject.getParam(ParameterId.NB_FRAME).getString().equals("")) {
            		String txFrame = cmdObject.getParam(ParameterId.TX_FRAME).getString();
                	if(txFrame.contains(" ")) {
                		int nbFrame = 1;
                		// A missing or non-numeric second word fails the command at once: the
                		// requester gets a "Bad parameter" error synchronously and the device is
                		// freed.
                		try{
                			nbFrame = Integer.parseInt(cmdObject.getParam(ParameterId.TX_FRAME).getString().split(" ")[1]);
                		}
                		catch(java.lang.NumberFormatException | ArrayIndexOutOfBoundsException e)
                		{
                		LOGGER.info("Frame number error: "+e);
                		final DeviceCmdResult cmdResult = new DeviceCmdResult(cmd.getCmdId(), ResultStatus.RESULT_ERROR);
                		cmdResult.addParam(new Parameter(ParameterId.ERROR_CODE,"Bad parameter"));
                		requester.setCmdResult(cmdResult);
                		this.cmdObject = null;
                    	status = OpStatus.ERR_NULL_CMD;
                    	this.cancelCmdTimer();
                        return status;
                		}
                		
                    	// Frame count from the second space-separated word of TX_FRAME, e.g. "x
                    	// 20" gives 20 and a factor of 10 (3000 ms); 4 gives a factor of 4 (1200
                    	// ms); 0 keeps the normal factor.
                    	if(nbFrame > 10) {
            				timeoutFactor = nbFrame/2;
                    	}
            			else if(nbFrame > 0) {
            				timeoutFactor = nbFrame;
            			}       			
                	}
                	else {
                		timeoutFactor = 10; //normal case
                	}
            	}
            	else {
	                // An explicit count above 100 gives count/5, for example 500 frames gives
	                // factor 100; counts up to 100 keep factor 10.
	                if (cmdObject.getParam(ParameterId.NB_FRAME).getInt() > 100){
	                	timeoutFactor = cmdObject.getParam(ParameterId.NB_FRAME).getInt()/5;
	                }
	                else {
	                	timeoutFactor = 10; //normal case
	                }
            	}
            }
            else {
            	timeoutFactor = 10; //normal case
            }
            
            // Wait (up to 5s) for the echo identifier in the raw buffer before sending
            if(mode == DeviceMode.RF802154)
 
            {
            	if(connectionState != ConnectionState.NOT_CONNECTED) {
            		if(promptIsWait) {
            			String bufferValueEnd = "";
						final long start = System.currentTimeMillis();
            			// Each pass reads the first n bytes of the raw buffer, n being the echo
            			// identifier's length, and compares them with the trimmed identifier. The
            			// loop runs for at least 10 ms, and after 5 s the command is sent anyway.
            			do
            			{
            			String bufferValue = "";
            			byte[] rawBuffer = protocolObject.getIOStreamRawBuffer();
            			lengthOfBuffer = standard.getEchoIdentifier().length(); 
            			for(int i = 0 ; i < lengthOfBuffer ; i++) {
            				bufferValue=bufferValue +(char)rawBuffer[i];
            				}
            			// When a newline is present, only newlines are removed; otherwise
            			// surrounding whitespace is trimmed. For example, "\nab" becomes "ab".
            			if (bufferValue.contains("\n")) {
            				bufferValueEnd =  bufferValue.replace("\n", "");
            				}
            			else {
            				bufferValueEnd = bufferValue.trim();
            				}
            			}
            			while ((((System.currentTimeMillis()-start) < 5000)) && (!(bufferValueEnd.equals(this.standard.getEchoIdentifier().trim())) || ((System.currentTimeMillis()-start) < 10)));
            			//TODO: Check if we can reduce this timeout. 5s is very long!
            		}
            	}
            	
            	}
            
            // getRaw returns "not found" when the standard has no raw form for the command; then
            // nothing is sent, no timer is started and the device is free again.
            final String rawCmd = cmd.getRaw(this.standard);
			if(rawCmd.equals("not found")) {
				LOGGER.info("Raw cmd value not found!!! ");
				this.cmdObject = null;
				status = OpStatus.ERR_NULL_CMD;
			}
			else {
				// The timer runs before the command goes out, so a fast answer finds it to cancel.
				startCommandTimer();
				// Builds the raw form from the standard again; ProtocolFacade appends a carriage
				// return before sending.
				status = protocolObject.sendCLICommand(cmd.getRaw(this.standard));
			}
        }
        
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * The function aborts a command(cmd).
     * 
     * @param cmd
     *            command to be aborted
     * 
     * @return operation status
     */
    public OpStatus abortCommand(final DeviceCmd cmd) {
        LOGGER.trace("BEGIN");
        final OpStatus status;
        // Only the command in flight can be aborted, matched by equals. Its requester is not
        // notified, and any late reply is handled as having no command ongoing.
        if (this.cmdObject != null && this.cmdObject.equals(cmd)) {
            this.cmdObject = null;
            cancelCmdTimer();
            status = OpStatus.SUCCESS;
        }
        else {
            status = OpStatus.ERR_WRONG_ID;
        }
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * Synchronized with commandTimeout, so a reply and a timeout cannot both finish the same
     * command.
     */
    public synchronized void processCmdLineResp(final String resp){

        LOGGER.trace("BEGIN");
        // Replies that arrive with no command are only streamed, under the last command's logToUI
        // setting.
        if(this.cmdObject == null) {
            LOGGER.debug("cmd result received, no command ongoing, log only");
            if(this.logToUI) plugin.streamCliToDS(resp, this.port);
            return;
        }
        DeviceCmdResult result = this.cmdObject.processDeviceResult(resp,this.standard);
        // Read before cmdObject may be cleared below.
        ItfCmdRequester cmdRequester = this.cmdObject.getRequester();
        if (ResultStatus.RESULT_COMPLETE == result.getResStatus() || ResultStatus.RESULT_ERROR == result.getResStatus()) {
        	
            this.cmdObject = null;  // if command error, state shall be in error (through complete)
            cancelCmdTimer();
        }
        if(this.logToUI) {
            // log response, once a last line has ended the command: a client sending the next
            // command on seeing it is not refused as busy
            plugin.streamCliToDS(resp, this.port);
        }
        // NOTE: call back at the end, otherwise if cmd is send at this point => error as command is not completed
        if (ResultStatus.RESULT_INCOMPLETE != result.getResStatus()) {
            // Every non-INCOMPLETE status reaches the requester, but only COMPLETE and ERROR free
            // the device above.
            LOGGER.debug("cmd result is complete, send result to requester");      
           cmdRequester.setCmdResult(result);
           
        }
        LOGGER.trace("END");
    }
    
    /**
     * This function is used to send Cli responses.
     * 
     * @param resp
     *            Cli response
     * 
     */
    @Override
    public void sendCliResp(final CliResp resp) {
        LOGGER.trace("BEGIN");
        
        // Strips one leading newline and one trailing carriage return, for example "\nOK\r"
        // becomes "OK".
        final String result = StringUtils.removeEnd(StringUtils.removeStart(resp.getResponse(), "\n"),"\r");
        LOGGER.trace("put response in mailbox BEGIN [" + result + "] ");

        // notifyAll wakes whichever consumer waits on the plugin's queue lock to call
        // processMailbox.
        synchronized (plugin.getQueueSynchro()) {
            this.mailbox.addLast(result);
            plugin.getQueueSynchro().notifyAll();                
        }
        LOGGER.trace("END");
    }
    
    public void processMailbox(){
        LOGGER.trace("BEGIN");
        // Callers are expected to check isMailboxEmpty first; an empty mailbox only logs an error.
        if (mailbox.isEmpty() == true) {
            LOGGER.error("response mailbox is empty whereas a treatment is required");
        }
        else {
            String response;
            // The lock covers only the removal; the reply is processed outside it, so new replies
            // can keep being queued.
            synchronized (plugin.getQueueSynchro()) {
                response = this.mailbox.removeFirst();
            }
            processCmdLineResp(response);          
        }
        LOGGER.trace("END");
    }
    
    public boolean isMailboxEmpty(){
        // Read without the queue lock.
        return mailbox.isEmpty(); 
    }
    
      
	/*
     * timer function
     */
    private void startCommandTimer() {
    	
        LOGGER.trace("BEGIN");
        long timerValue;
        // For example, a normal command waits CMD_TIMEOUT × 10 and the version probe CMD_TIMEOUT ×
        // 3.
        if (isDebug) {
            timerValue = ConstantsDef.CMD_TIMEOUT_DEBUG * timeoutFactor;
        } else {
            timerValue = ConstantsDef.CMD_TIMEOUT * timeoutFactor;
        }
        LOGGER.info("Start command timer : "+ timerValue +" test: "+ cmdObject.getCmdId());
        // A pending timer is kept and no new one is scheduled, so the earlier deadline still
        // applies.
        if (commandTimer == null) {
            commandTimer = new Timer("Command timeout", true);
            commandTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    commandTimeout();
                }
            }, timerValue);
        }
        else {
            LOGGER.error("Timer unexpected state");
        }
        LOGGER.trace("END");
    }

    private void cancelCmdTimer() {
        LOGGER.trace("Cancel the command timer BEGIN");
        if (commandTimer != null) {
            // Timer.cancel drops the scheduled task and ends the timer thread; nulling the field
            // lets the next startCommandTimer create a fresh timer.
            commandTimer.cancel();
            commandTimer = null;
        }
        LOGGER.trace("Cancel the command timer END");
    }

    /**
     * Runs on the timer thread and reports a "No response" error to the command's requester,
     * unless a response has ended the command first.
     */
    private synchronized void commandTimeout() {
        LOGGER.trace("BEGIN");
        // Cleared first so that a command started from the callback below can start its own timer.
        cancelCmdTimer();
        // A reply or an abort that ended the command first leaves nothing to report.
        if (cmdObject == null) {
            return;
        }
        LOGGER.error("Command Timeout Detected - cmd: " + cmdObject.getCmdId());
       
        final DeviceCmdResult result = new DeviceCmdResult(this.cmdObject.getCmdId(), ResultStatus.RESULT_ERROR);
        result.addParam(new Parameter(ParameterId.ERROR_CODE, "No response"));
        ItfCmdRequester cmdRequester = this.cmdObject.getRequester();
        // Freed before the callback so that the requester can send a command or reopen from inside
        // it.
        this.cmdObject = null;
        cmdRequester.setCmdResult(result);
        // If the callback started a new command, such as a version retry through open, the
        // requester is kept.
        if(null == this.cmdObject){
            this.requester = null;   
        }
        // Wakes consumers waiting on the queue lock even though no reply was queued.
        synchronized (plugin.getQueueSynchro()) {
            plugin.getQueueSynchro().notifyAll();                
        }
        LOGGER.trace("END");
    }
    
    
    public API getStandard() {
    	return standard;
    }
    
    /*
     * Private function
     */
    private OpStatus open() {
        LOGGER.trace("BEGIN");
        
        if(this.protocolTestObject != null){
        	this.protocolObject = protocolTestObject;
        }
        else{
        	this.protocolObject = (new ProtocolFacade());
        }
        
        OpStatus status = protocolObject.open(this.port, this);
        if (status == OpStatus.SUCCESS) {
            LOGGER.info("RF device connected to : "+this.port);
            // Marked connected before the version reply arrives; cmdObject holds the probe, so
            // sendCommand reports ERR_BUSY until the probe ends.
            this.connectionState = ConnectionState.CONNECTED;
            String rawCmd;
            if(this.mode == DeviceMode.RF802154) {
            	rawCmd ="";
            	// The new PHY path builds its API up front and waits for the prompt; the default
            	// probe uses no API and no prompt wait.
            	if(newPhyValidCli) {
                    this.cmdObject = new CmdVersionRF802154(this,true);
            		this.logToUI = false; 
                    this.promptIsWait = true;

            		standard = new API802154("PHY_VALID_CLI");
                	standard.setNewPhyValidCli(true);
            		rawCmd = this.cmdObject.getRaw(this.standard);
            	}else {
                    this.cmdObject = new CmdVersionRF802154(this,false);
            		this.logToUI = false; 
                    this.promptIsWait = false; //Disable prompt
            		rawCmd = this.cmdObject.getRaw(null);
            	}
            	
            }
            else {
            	this.cmdObject = new CmdVersion(this);
            	this.logToUI = false; 
            	rawCmd = this.cmdObject.getRaw(null);
            }
            
            // With an empty raw command, nothing is sent, no timer is started and the status
            // becomes ERR_NULL_CMD.
            if(!rawCmd.isEmpty()) {
			    // Factor 3 gives the probe a shorter deadline than the normal factor of 10.
			    this.timeoutFactor = GET_VERSION_TIMEOUT_FACTOR;
	            startCommandTimer();
	            protocolObject.sendCLICommand(rawCmd);
            }
			else {
				status = OpStatus.ERR_NULL_CMD;
			}
        }
        else {
            LOGGER.error("!!!!!!!! openComPort : PORT ["+this.port+"] cannot be opened  " + status.toString());
        }
        LOGGER.trace("END");
        return status;
    }

	public boolean isNewPhyValidCli() {
		return newPhyValidCli;
	}

	/**
	 * When set to true, the next private open sends the PHY_VALID_CLI probe; the public open
	 * clears the flag again.
	 */
	public void setNewPhyValidCli(boolean value) {
		this.newPhyValidCli = value;
	}
}
