package com.st.mtt.rfcommonplugin;

import com.st.mtt.clitoolprotocol.Cli;
import com.st.mtt.clitoolprotocol.CliCmd;
import com.st.mtt.clitoolprotocol.CliIOStream;
import com.st.mtt.clitoolprotocol.ITFCliPluginAPI;
import com.st.mtt.uart.UART;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Use by device to communicate with com port
 * - not responsible for retry or ...
 */

public class ProtocolFacade{
    
    
    private static final Logger LOGGER = LogManager.getLogger(ProtocolFacade.class.getName());
    
    private UART uartPort;
    private String port;
    private Cli protocol;
    private CliIOStream ioStream;
    
    public ProtocolFacade(){
        // nothing
    }
    
    /**
     * ProtocolFacade function open used to open COM port
     * 
     * @param port COM port
     * @param protocolApi ITF cli plugin API
     * @return operation status
     */
    public OpStatus open(String port, ITFCliPluginAPI protocolApi){
      
        LOGGER.trace("BEGIN");
        this.port = port;
        // A new UART is built on every call and there is no retry here; callers that want another
        // attempt must call open again.
        this.uartPort = new UART(port); // do not retry automatic
        // if opened, ioStream and protocol are allocated
        OpStatus status;
        // The stream and the Cli exist only after a successful open, so sendCLICommand and
        // getIOStreamRawBuffer need one first.
        if(uartPort.isOpened()){
            this.ioStream = new CliIOStream(this.uartPort, ConstantsDef.IOSTREAM_BUFFER_SIZE); 
            this.protocol = new Cli(this.ioStream, protocolApi, "CLI-"+port);
            LOGGER.info("Cli-["+port+"] object is created");
            status = OpStatus.SUCCESS;
        }
        else{
            LOGGER.error("openComPort : PORT COM : ["+port+"] cannot be opened " + uartPort.getError()+"!");
            status = OpStatus.ERR_OPEN_PORT_FAILURE;
        }
        
        LOGGER.trace("END");
        return status;
    }
    
    /**
     * Close the port, should clean all object 
     * @return operation status
     */
    public OpStatus close(){

        LOGGER.trace("Close com port BEGIN" + this.port); 
        if(protocol != null){
            // The protocol is stopped before the port is closed, so its reader stops before the
            // port goes away.
            protocol.setRunningStop();
            LOGGER.debug("Stop protocol ["+port+"]"); 
        }
        if(this.uartPort != null && this.uartPort.serialPort() != null){
            LOGGER.debug("Close port ["+port+"]");
            this.uartPort.closeComPort();
        }
        // initialize object
        this.protocol = null;
        this.uartPort = null;
        this.ioStream = null;
        LOGGER.trace("Close com port END on port ["+port+"]");
        this.port ="";
        LOGGER.trace("END");
        return OpStatus.SUCCESS;
    }
       
    /**
     * Send a CLI command
     * 
     * @param command Command to be sent
     * 
     * @return OpStatus Operation status
     */ 
    public OpStatus sendCLICommand(String command){
        LOGGER.trace("BEGIN");
        CliCmd cmd = new CliCmd();
        // Each command is terminated with a carriage return; the result is always SUCCESS,
        // whatever the Cli does with it.
        cmd.setCommand(command +'\r');
        protocol.sendCLICommand(cmd);
        LOGGER.trace("END");
        return OpStatus.SUCCESS;
    }
    
    
    /**
     * This function returns the RAW buffer.
     * 
     * @return byte[]
     */
    public byte[] getIOStreamRawBuffer(){
        return protocol.getRawBuffer();
    }
}
