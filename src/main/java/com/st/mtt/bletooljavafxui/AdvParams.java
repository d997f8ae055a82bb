package com.st.mtt.bletooljavafxui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Advertising parameters of the BLE mode: the GAP/GATT init and the advertising setup the
 * advertising panel sends, besides the address, name and level typed in the panel. The device
 * advertises connectable and undirected, on the three advertising channels.
 */
public class AdvParams {

    static final Logger LOGGER = LogManager.getLogger(AdvParams.class.getName());

    // GAP/GATT init: peripheral role, GAP service and device name handles
    int role = 1;
    String serviceHandle = "0x0001";
    String devNameCharHandle = "0x0002";
    String valOffset = "0x00";

    // advertising setup
    int advEventType = 0;
    String advIntervalMin = "0x0800";
    String advIntervalMax = "0x0800";
    String ownAddressType = "0";
    String advFilterPolicy = "0";
    String serviceUUIDLength = "0x00";
    String serviceUUIDList = "";
    String slaveConnIntervalMin = "0x0000";
    String slaveConnIntervalMax = "0x0000";
    String advData = "";
    int advChannelMap = 7;
    String peerAddressType = "0";
    String peerAddress = "";

    /**
     * @return the hex text of the ASCII name, "ADV" gives "0x414456"
     */
    static String hexName(String name) {
        StringBuilder hex = new StringBuilder("0x");
        for (char c : name.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    /**
     * @return the length as a one-byte hex text, 7 gives "0x07"
     */
    static String hexLength(int length) {
        return String.format("0x%02X", length);
    }
}
