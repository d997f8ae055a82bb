package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contain the base of commands use with device.
 *
 */
public class DeviceCmd {

    //Log4j initialization
    private static final Logger LOGGER = LogManager.getLogger(DeviceCmd.class.getName());

    /**
     * The different commands
     */
    public enum DeviceCmdId {

        /**
         * These three have an empty name, so getName returns "" for them.
         */
        OPEN(""),
        GET_VERSION(""),
        SEND_CMD_LINE(""),
        START_TX_CONTINUOUS("TX_start_continuous"),
        STOP_TX_CONTINUOUS("TX_stop_continuous"),
        START_TX("TX_start"), // for TX single and multiple 
        START_RX("RX_start"),
        START_RX_1("RX_start_1"),
        STOP_RX("RX_stop"),
        SET_CHANNEL("Set_channel"),
        SET_POWER("Set_power"),
        TEST_ONLY_CMD("Test_only_command"),
        ROUTERLIST("router list"),
        RLOC16("rloc16"),
        IPADDR("ipaddr"),
        DIAGNOSTIC("networkdiagnostic"),
        MACEXTADDR("mac extended address"),
        EXPLORER("network explorer"),
        PANID_CONFIG("panid"),
        CHANNEL_CONFIG("channel"),
        START_STOP_THREAD("thread start/stop"),
        UP_DOWN_IFCONFIG("ifconfig up/down"),
        SET_FRAME("Frame"),
        GET_LQI("RX_get_LQI"),
        GET_ED("RX_get_ED"),
        GET_CCA("RX_get_CCA"),
        START_TX_CONTINUOUS_WAVE("TX_start_continuous_Wave");

        /**
         * The name
         */
        private final String name;

        /**
         * To initialize the name of command
         *
         * @param name of the command
         */
        DeviceCmdId(String name) {

            this.name = name;
        }

        /**
         * To get the name of the command
         *
         * @return The name of the command
         */
        public String getName() {

            return name;
        }
    }

    /**
     * The id of the command
     */
    protected final DeviceCmdId id;

    /**
     * The parameter of the command
     */
    protected final HashMap<Parameter.ParameterId, Parameter> parameters;

    /**
     * The pointer to the class requesting the command
     */
    protected final ItfCmdRequester requester;

    /**
     * To create the command
     *
     * @param id The command id
     * @param requester The class requesting the command
     */
    public DeviceCmd(DeviceCmdId id, ItfCmdRequester requester) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        // Holds one parameter per id, so adding the same id again replaces the earlier one.
        parameters = new HashMap<Parameter.ParameterId, Parameter>();
        this.id = id;
        this.requester = requester;
        LOGGER.trace(ConstantsDef.LOG_END);
    }

    /**
     * To add a parameter to the command
     *
     * @param param : the parameter to add
     */
    public void addParam(Parameter param) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        parameters.put(param.getId(), param);
        // Logged at info level for every added parameter.
        LOGGER.info("Add param " + param.getId().toString());
        LOGGER.trace(ConstantsDef.LOG_END);
    }

    /**
     * To get the param of this command
     *
     * @param id : id of the parameter
     * @return Parameter the parameter needed
     */
    public Parameter getParam(Parameter.ParameterId id) {
        // Unlike DeviceCmdResult.getParam, a missing id throws IllegalArgumentException. Call
        // isDefined first when the parameter is optional.
        Parameter returnValue = parameters.get(id);
        if (returnValue == null) {
            LOGGER.warn("Parameter not found");
            throw new IllegalArgumentException("Parameter not found");
        }
        return returnValue;
    }

    /**
     * Build the raw command to send to the device
     *
     * @param deviceinfo information on the device
     * @return the raw command to send to the device by default return the
     * command id
     */
    public String getRaw(API deviceinfo) {
        // Default form, e.g. "Command : OPEN". Subclasses such as CmdVersionRF802154 override it.
        return "Command : " + id.toString();
    }

    /**
     * To process the result received from the device
     *
     * @param result the line received from the device
     * @param deviceinfo information on the device
     * @return Result with status = RESULT_COMPLETE and parameter = result
     */
    public DeviceCmdResult processDeviceResult(String result, API deviceinfo) {

        DeviceCmdResult cmdResult;

        // The base command completes on the first line received and keeps that line as UNDEF.
        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
        cmdResult.addParam(new Parameter(Parameter.ParameterId.UNDEF, result));

        return cmdResult;
    }

    /**
     * Get the interface requester send this command to the device
     *
     * @return The requester
     */
    public ItfCmdRequester getRequester() {

        return requester;
    }

    /**
     * Get the id of the command
     *
     * @return id of the command
     */
    public DeviceCmdId getCmdId() {
        return id;
    }

    /**
     * To determine if the command has to be log to UI
     *
     * @return true if the command has to be log to UI, false else
     */
    public boolean isLogToUi() {
        // Base commands are always logged to the UI. Subclasses override this to hide them.
        return true;
    }

    /**
     * To set the flag logToUI
     *
     * @param logToUI The boolean value of the flag
     */
    public void setLogToUI(boolean logToUI) {

    }

    /**
     * To set the flag prompt
     *
     * @param prompt The boolean value of the flag
     */
    public void setPrompt(boolean prompt) {

    }

    /**
     * To know if the prompt is waited
     *
     * @return boolean value of the flag
     */
    public boolean promptIsWaiting() {

        // The base command always waits for the prompt, and setPrompt here does not change that.
        return true;
    }

    /**
     * To determine if command param is defined
     *
     * @param id : id of the parameter
     * @return true if parameter is define else false
     */
    public boolean isDefined(Parameter.ParameterId id) {

        // Same test as getParam, but returns false instead of throwing.
        Parameter returnValue = parameters.get(id);
        if (returnValue == null) {
            return false;
        } else {
            return true;
        }
    }

}
