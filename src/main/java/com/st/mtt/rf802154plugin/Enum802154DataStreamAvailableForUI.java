/*
 * Lists the data stream names the plugin makes available to the UI.
 */
package com.st.mtt.rf802154plugin;

public enum Enum802154DataStreamAvailableForUI {
    AVAILABLE_COM_PORTS,
    RX_RESULT,
    TX_RESULT,
    LQI_RESULT,
    ED_RESULT,
    CCA_RESULT,
	CMD_RESULT,
	CMD_STREAM
}
