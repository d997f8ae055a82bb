package com.st.mtt.rfcommonplugin;

/**
 * Operation status
 *
 */
public enum OpStatus {
    /**
     * Reordering these constants changes their ordinal values.
     */
    SUCCESS,            // Operation is successful
    ERROR,              // General error
    ERR_WRONG_ID,       // Wrong Identification
    ERR_NOT_CONNECTED,  // Device Not connected
    ERR_BUSY,           // if connection is busy
    ERR_NULL_CMD,       // if a FIFO containing Null cmd ( Cmd_Type_non_Used or Cmd=Null )
    ERR_OPEN_PORT_FAILURE, // if not able to open com port
    ERR_BAD_PARAMETER
}
