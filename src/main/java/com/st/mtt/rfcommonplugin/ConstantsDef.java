/*
 * Shared constants of the RF plugins: command names and help text, result and error strings, a
 * data stream name, a buffer size, log markers and timeouts. Device commands and data treatment
 * commands read them as ConstantsDef fields, so an error string here doubles as the ERROR_CODE
 * value placed in a device result and later passed to sendError.
 */
package com.st.mtt.rfcommonplugin;

/**
 * Generic Constants
 *
 */
public interface ConstantsDef {

    /* Commands Constants */
    public static final String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";
    public static final String CMD_NAME_GET_CCA = "GET_CCA";

    public static final String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";

    /**
     * DtCmdStopRx reports this on a complete stop RX result and also when the device answers that
     * no frame was received.
     */
    public static final String CMD_RESULT_OK = "OK";
    public static final String CMD_RESULT_ERROR = "ERROR";

    public static final String CMD_ERROR_NO_RESPONSE = "No response";
    public static final String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
    public static final String CMD_ERROR_OPEN_PORT_COM_FAILED = "Failure to open COM port";
    /**
     * CmdVersionRF802154 attaches this with RESULT_ERROR when a reply line matches no expected
     * parser step.
     */
    public static final String CMD_ERROR_VERSION_ERROR = "Version information is not correct";
    public static final String CMD_ERROR_WRONG_COMMAND = "Command is not correct";
    public static final String CMD_ERROR_WRONG_PARAMETER = "Parameter not correct";
    public static final String CMD_ERROR_WRONG_FILE = "File not correct";
    /**
     * Used when the RX_RESULT data stream is missing or a failed result has no ERROR_CODE.
     */
    public static final String CMD_ERROR_UNDEFINED = "Error";
    public static final String CMD_ERROR_WRONG_PORT = "Wrong port";
    public static final String CMD_ERROR_DISCONNECTED = "Board not connected to a network";

    public static final String CMD_ERROR_SUPERPOSITION = "Superposition of responses";
    //When the panid has not been configured by the user
    public static final String CMD_ERROR_PANID_UNCONFIGURED = "Unable to start thread because panid is not configured yet";
    //When the value of panid echoed by the board is not good
    public static final String CMD_ERROR_PANID_ECHO = "Wrong panid echo";
    //When the user enters bad parameters
    public static final String CMD_ERROR_BAD_PARAMETER = "Bad parameter";

    /* DataStream Constants */
    public static final String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";

    public static final int IOSTREAM_BUFFER_SIZE = 1024;

    /**
     * Traced at method entry, with LOG_END at exit.
     */
    public static final String LOG_BEGIN = "BEGIN";
    public static final String LOG_END = "END";

    public static final long CMD_TIMEOUT = 300;
    public static final long CMD_TIMEOUT_DEBUG = 4000;
}
