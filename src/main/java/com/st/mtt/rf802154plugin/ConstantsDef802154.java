package com.st.mtt.rf802154plugin;

/**
 * Constants of the IEEE 802.15.4 plugin commands.
 */
public interface ConstantsDef802154 {

    /* Values of the RF_Mode and Device_Role parameters of OPEN_COM_PORT */
    public static final String RF_MODE_802154 = "MODE_802154";
    public static final String RF_MODE_THREAD = "MODE_THREAD";
    public static final String RF_MODE_BLE = "MODE_BLE";
    public static final String DEVICE_ROLE_DUT = "DUT";
    public static final String DEVICE_ROLE_TESTER = "TESTER";

    /**
     * Result of STOP_TX_802154 when the transmission stopped: the GUI takes only "0" as success.
     */
    public static final String CMD_RESULT_STOP_TX_OK = "0";
}
