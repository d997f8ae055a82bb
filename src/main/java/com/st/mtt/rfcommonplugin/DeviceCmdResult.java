package com.st.mtt.rfcommonplugin;

import java.util.HashMap;

/**
 * The result of a device command
 *
 */
public class DeviceCmdResult {

    /**
     * Commands status
     */
    public enum ResultStatus {

        /**
         * RESULT_INCOMPLETE asks for further lines. RESULT_ERROR carries its text in the
         * ERROR_CODE parameter.
         */
        RESULT_COMPLETE, // Command is completed
        RESULT_ERROR, // Command is completed but in error case
        RESULT_PARTIAL_RESULT, // Partial result received only
        RESULT_INCOMPLETE, // Command is incomplete, means we are waiting for other results
        /**
         * Returned by the older version parser when the command was created for the PHY validation
         * CLI.
         */
        RESULT_NEW_PHY_VALID_CLI// Relevant only for new CLI used to validate PHY
    }

    /**
     * The cmd id of result
     */
    private final DeviceCmd.DeviceCmdId cmdId;

    /**
     * results status
     */
    private ResultStatus status;

    /**
     * parameter
     */
    private final HashMap<Parameter.ParameterId, Parameter> params;

    /**
     * To construct the command result
     *
     * @param cmdId The command id
     * @param status The status
     */
    public DeviceCmdResult(DeviceCmd.DeviceCmdId cmdId, ResultStatus status) {

        this.cmdId = cmdId;
        this.status = status;
        params = new HashMap<Parameter.ParameterId, Parameter>();
    }

    /**
     * To construct the command result
     *
     * @param cmdId The command id
     */
    public DeviceCmdResult(DeviceCmd.DeviceCmdId cmdId) {

        this.cmdId = cmdId;
        // Without an explicit status, a result starts as an error.
        status = ResultStatus.RESULT_ERROR;
        params = new HashMap<Parameter.ParameterId, Parameter>();
    }

    /**
     * To add a param to the result
     *
     * @param para The parameter
     */
    public void addParam(Parameter para) {

        // One parameter per id, so a later one with the same id replaces the earlier.
        params.put(para.getId(), para);
    }

    /**
     * To get the param with the id paramId
     *
     * @param paramId The id of param
     * @return The param associated with paramId
     */
    public Parameter getParam(Parameter.ParameterId paramId) {

        // Returns null when absent, so callers such as DtCmdStopRx check for null before use.
        return params.get(paramId);
    }

    /**
     * To get the command id
     *
     * @return The command id
     */
    public DeviceCmd.DeviceCmdId getCmdId() {

        return cmdId;
    }

    /**
     * To get the results status
     *
     * @return The results status
     */
    public ResultStatus getResStatus() {

        return status;
    }

    /**
     * To set results status
     *
     * @param status The status
     */
    public void setResStatus(ResultStatus status) {

        this.status = status;
    }
}
