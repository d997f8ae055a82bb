package com.st.mtt.uart;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens one serial port by system name. A static map shared by all instances records which
 * detected ports are open.
 */
public class UART {

    private static final Logger logger
            = LogManager.getLogger(UART.class.getName());

    //Managing some UART setting
    private boolean isOpened = false;
    private boolean isAvailable = false;
    private String nameOfPortComOpened;

    private SerialPort serialPort;
    private SerialPort[] comPortAvailable;
    private String error = "";
    /**
     * This map is static, so its open state is shared by every UART instance in the process.
     */
    private static HashMap<String, Boolean> listOfComPortOpened = new HashMap<String, Boolean>(); //list of comPort and state (opened or not opened)

    //-------------------CONSTRUCTOR------------------------------
    /**
     * Manages the serial communication port in order to set the comport, its
     * parameters and to subscribe it to manage events
     *
     * @param comPortExpected is the name of the serial port into the
     * config.properties
     */
    public UART(String comPortExpected) {

        comPortAvailable = SerialPort.getCommPorts(); //gets the list of comPort where a device is connected
        
        //check if the com port is available in the list of comPorts
        if (comPortAvailable.length > 0) {
            for (SerialPort comPort : comPortAvailable) {
                // Names are compared ignoring case.
                if (comPortExpected.equalsIgnoreCase(comPort.getSystemPortName())) {
                    isAvailable = true;
                    logger.info("UART: Com port " + comPort.getPortDescription() + " is found and match ");
                    break;
                }
            }
        } else {
            logger.warn("UART: No com port available ");
        }

        if (isAvailable) {
            //the communication port for bridge device (vcom or dtm) is configured 
            serialPort = SerialPort.getCommPort(comPortExpected);
            nameOfPortComOpened = serialPort.getSystemPortName();

            //the communication port for bridge device is open 
            isOpened = serialPort.openPort(200); //return true if the port is correctly open
            // Records the result of openPort even when it fails.
            updateListOfComPortOpened();


            //com port is open 
            if (isOpened) {
                // isOpened() returns false while isAvailable is true, so it has to be cleared here
                // for the open port to report as opened.
                isAvailable = false;
                updateListOfComPortOpened();
                logger.info("UART: Com port " + comPortExpected + " is opened ");

                //COM port configured
                serialPort.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
                serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
            }
        }
    }

    /**
     * Constructor
     */
    public UART() {
        comPortAvailable = SerialPort.getCommPorts(); //gets the list of comPort where a device is connected

        //populate the hasmap of comport
        initListOfComPortOpened();
    }

    /**
     * Closes the open communication port
     *
     */
    public boolean closeComPort() {
        boolean portComClosed = serialPort != null && serialPort.closePort();

        if (portComClosed) { //error message if the comport is not open
            isOpened = false;
            isAvailable = true;

            // The map update matches on nameOfPortComOpened, so it must run before the name is
            // cleared.
            updateListOfComPortOpened();
            nameOfPortComOpened = ""; //clear the name of port which has just been closed
        } else {
            logger.error("not closed, no illegal");
        }
        return portComClosed;
    }

    /**
     * Get the ComPort name that is opened
     *
     * @return the string of comport name
     */
    public String getComPortName() {
        return nameOfPortComOpened;
    }

    /**
     * Do you opened a COM port?
     *
     * @return true or false
     */
    public boolean isOpened() {

        // An available, unbound port always reports false, whatever isOpened holds.
        if (!isAvailable) {//test if new binding else store test
            return isOpened;
        } else {
            return false;
        }
    }

    /**
     * Check if an open and available com port
     *
     * @return true or false
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Getter
     *
     * @return
     */
    public SerialPort serialPort() {
        return serialPort;
    }

    /**
     * Return array of comPort available (not opened by an application)
     *
     * @return table of comPort available
     */
    public String[] getPortComAvailable() {
        // Returns ports that were detected when this instance was built and that the shared map
        // marks as not opened.
        String comPortAvailableList = "";
        ArrayList arrayOfComPortAvailable = new ArrayList();

        for (int j = 0; j < comPortAvailable.length; j++) {

            //search if the comport detected was not opened
            for (Map.Entry<String, Boolean> entry : listOfComPortOpened.entrySet()) {
                if (!entry.getValue() && comPortAvailable[j].getSystemPortName().equals(entry.getKey())) {
                    arrayOfComPortAvailable.add(entry.getKey());
                    comPortAvailableList += " " + entry.getKey();
                }
            }

        }
        logger.info("ComPort available from UART:" + comPortAvailableList + "----------------");
        return Arrays.copyOf(arrayOfComPortAvailable.toArray(), arrayOfComPortAvailable.size(), String[].class);

    }

    /**
     * Report errors
     *
     * @return string of errors
     */
    public String getError() {
        return error;
    }

    //-----------------------PRIVATE METHODS--------------------------------
    /**
     * create an hashmap with ComPort currently present in the list of port
     * detected
     */
    private void initListOfComPortOpened() {
        // The first instance registers every detected port as closed. Later instances only add
        // newly detected ports and remove ports that are gone, so open flags for existing entries
        // are kept.
        if (listOfComPortOpened.isEmpty()) { //if hsmpa is empty
            for (int i = 0; i < comPortAvailable.length; i++) {
                //add the ComPort system name into the list of comPort, no COM Port was opened by default
                listOfComPortOpened.put(comPortAvailable[i].getSystemPortName(), false);
            }

        } else { //if hashmap is not empty

            for (int i = 0; i < comPortAvailable.length; i++) {
                //add the new ComPort system name in the list of comPort which is currently not present into the list, no COM Port was opened by default
                if (!listOfComPortOpened.containsKey(comPortAvailable[i].getSystemPortName())) {
                    listOfComPortOpened.put(comPortAvailable[i].getSystemPortName(), false);
                }
            }

            // Iterates over a copy so that entries can be removed from the live map without a
            // ConcurrentModificationException.
            HashMap<String, Boolean> listOfComPortcopy = (HashMap<String, Boolean>) listOfComPortOpened.clone();
            for (Map.Entry<String, Boolean> entry : listOfComPortcopy.entrySet()) {

                Boolean result = false;
                for (SerialPort comPort : comPortAvailable) {
                    if (comPort.getSystemPortName().equals(entry.getKey())) {
                        result = true;
                    }
                }

                //delete the ComPort which is currently not present into the list
                if (!result) {
                    listOfComPortOpened.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Update the hashmap of comPort according that found in the full list
     */
    private void updateListOfComPortOpened() {
        for (Map.Entry<String, Boolean> entry : listOfComPortOpened.entrySet()) {
            // nameOfPortComOpened must not be null here. Only the entry for that port is updated.
            if (nameOfPortComOpened.equals(entry.getKey())) {
                entry.setValue(isOpened);
            }
        }
    }
}
