package com.st.mtt.uart;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives serial data events, cuts the buffered bytes into frames via analyzeBuffer, and passes
 * each frame to ioStreamClient. It also writes commands to the port.
 */
public class IOStream implements SerialPortDataListener {

    private static final Logger logger
            = LogManager.getLogger(IOStream.class.getName());

    private UART deviceComPort;

    //Object for the Input Stream class
    public final Object eventSerialPortListener = new Object();

    //Member variables
    protected ITFIOStream ioStreamClient;

    protected byte[] rawBuffer = null;
    protected byte[] myRawBuffer;
    protected int lengthOfReceivedRaw;

    /**
     * Constructor for the class in order to manage input stream
     * This class is used to subscribe the Serial Port and to identify the object
     *
     * @param uart is used to reference to the serial port which uses this input stream for
     * listening events
     */
    public IOStream(UART uart, int maxBufferSize) {
        this.deviceComPort = uart;
        this.rawBuffer = new byte[maxBufferSize];
        lengthOfReceivedRaw = 0;
        
        // The listener is registered only if the port is already open. Otherwise no serialEvent
        // calls arrive for this instance.
        if (deviceComPort.isOpened()) {//subscribe only when the port is opened
            logger.trace("IO_Stream: port com is opened");
            deviceComPort.serialPort().addDataListener(this);
        }
    }

    /**
     * This is a function that must be implemented as specifid in
     * SerialPortDataListener
     *
     * @param event
     */
    @Override
    public void serialEvent(SerialPortEvent event) {
        // If hte event type is receiving data - 
        if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
            return;
        }
        // Reads exactly the bytes available at this event. The array is sized from
        // bytesAvailable() before the read.
        byte[] newData = new byte[deviceComPort.serialPort().bytesAvailable()];
        deviceComPort.serialPort().readBytes(newData, newData.length);

        //messages splitting on frame of VRG
        byte[] data = manageFrame (newData);
        // The first call adds the new bytes. Later calls pass null to drain any further complete
        // frames already in the buffer. ioStreamClient must be set before data arrives.
        while (data != null) {
              //create a byte array for the incoming message
              IOStreamResponse responseFromSerialComPort = new IOStreamResponse(data.length);
              //assign the data array
              responseFromSerialComPort.setRaw(data);
              //sends the object
              this.ioStreamClient.sendToClient(responseFromSerialComPort);
              //check if there is a new message
              data = manageFrame(null);
        }
    }

    /**
     * It is a function that must be implemented as specifid in
     * SerialPortDataListener
     *
     * Return the type of listened event for the serial port
     */
    @Override
    public int getListeningEvents() {
        return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
    }
    
    //-------------------METHODS----------------------------------------------

    /**
     * This function is used to send the data to the bridge
     *
     */
    public void inputStream(byte[] inputStream) throws InterruptedException {
        // A payload whose length is a multiple of 16 goes out as all but the last byte, then a 100
        // ms pause, then the last byte. For 32 bytes this is 31 bytes and then 1 byte at offset
        // 31.
        if(inputStream.length % 16 == 0) {
            deviceComPort.serialPort().writeBytes(inputStream, inputStream.length-1);
            Thread.sleep(100);
            deviceComPort.serialPort().writeBytes(inputStream, 1, inputStream.length-1);
        }
        else
            deviceComPort.serialPort().writeBytes(inputStream, inputStream.length);
    }

    /**
     * This function is used to send a string to the bridge
     * @param inputStream is such as "kvs get" "\n" ...
     * @throws InterruptedException
     */
    public void inputStream(String inputStream) throws InterruptedException {
        byte[] data = inputStream.getBytes();
        if(data.length % 16 == 0) {
            deviceComPort.serialPort().writeBytes(data, data.length - 1);
            Thread.sleep(100);
            deviceComPort.serialPort().writeBytes(data, 1, data.length - 1);
        }
        else
            deviceComPort.serialPort().writeBytes(data, data.length);
    }

    /**
     * Getters - is the stream available?
     *
     * @return true or false
     */
    public boolean streamIsAvailable() {
        return (deviceComPort.isOpened());
    }

    public void setIOStreamClient(ITFIOStream newClient) {
        ioStreamClient = newClient;
    }

    /**
     * The method is responsible for managing the received frames.
     * It can handle the simultaneous receipt of multiple frames.
     * @param newData newData may be null to get next frame if present in the input buffer
     * otherwise newdata array will contains the new received data
     * @return an array with data to be delivered
     */
    public byte[] manageFrame(byte[] newData) {
        byte[] data = null;
        
        if (newData != null) {
            // On overflow the new chunk is dropped and logged, and the bytes already buffered are
            // kept.
            if(newData.length + lengthOfReceivedRaw <= rawBuffer.length) {
                System.arraycopy(newData, 0, rawBuffer, lengthOfReceivedRaw, newData.length);
                lengthOfReceivedRaw += newData.length;
            } else {
                logger.error("Raw buffer overflow. Buffer length:" + lengthOfReceivedRaw + " Data received:" + newData.length);
            }
        }

        //analyze the data inside of the buffer
        int dataLength = analyzeBuffer(rawBuffer);
        if (dataLength > 0) { 
            data = new byte[dataLength];
            System.arraycopy(rawBuffer, 0, data, 0, dataLength);
            // The rest is shifted to the front. With 10 bytes buffered and a 4-byte frame, the
            // frame is returned and 6 bytes move to index 0.
            lengthOfReceivedRaw -= dataLength;
            System.arraycopy(rawBuffer, dataLength, rawBuffer, 0, lengthOfReceivedRaw);
        }

        return data;
    }

    /**
     * Returns the length of the next frame to deliver from the buffer.
     * This implementation delivers all the received data.
     * @param buffer
     */
    public int analyzeBuffer(byte[] buffer) {
        // Subclasses can override this to return a single frame's length. Zero or less means no
        // complete frame yet.
        return lengthOfReceivedRaw;
    }

    
    //Getters

    public UART getDeviceComPort() {
        return deviceComPort;
    }

    public void setLengthOfReceivedRaw(int lengthOfReceivedRaw) {
        this.lengthOfReceivedRaw = lengthOfReceivedRaw;
    }

    public byte[] getRawBuffer() {
        return rawBuffer;
    }
}
