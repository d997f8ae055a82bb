package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command GetVersion implementation
 *
 */
public class CmdVersionRF802154 extends DeviceCmd {

    //Log4j initialization
    private final static Logger LOGGER = LogManager.getLogger(CmdVersionRF802154.class.getName());
    /** Expected state of Parser */
    private decodeStep state;

    /*
     * PHY validation CLI specific constants 
     */
    private static final String CMD_PHY_VALID_CLI = "info";
    /**
     * The echo of "info" is the command text itself, compared after trimming.
     */
    private static final String ECHO_PHY_VALID_CLI = "" + CMD_PHY_VALID_CLI + "";
    private static final String FIRST_LINE_PREFIX_PHY_VALID_CLI = "PHY validation CLI";
    private static final String THIRD_LINE_PHY_VALID_CLI = "HW/system info :";
    /*
     * Version CLI specific constants 
     */
    private static final String CMD = "Version";
    /**
     * Likewise, the echo of this command is "Version".
     */
    private static final String ECHO = "" + CMD + "";
    private static final String FIRST_LINE_PREFIX = "PHY CLI version :";
    private static final String FIRST_LINE_PREFIX_bis = "PHY valid CLI version :";
    /**
     * The empty string is contained in every line, so the default branch of the older parser
     * accepts any line.
     */
    private static final String THIRD_LINE = "";

    /**
     * The first five states serve the older CLI and the *_PHY_VALID_CLI ones serve the PHY
     * validation CLI. FOURTH_LINE has no case of its own and falls to default.
     */
    private enum decodeStep {
        ECHO, FIRST_LINE, SECOND_LINE, THIRD_LINE, FOURTH_LINE, ECHO_PHY_VALID_CLI, FIRST_LINE_PHY_VALID_CLI, SECOND_LINE_PHY_VALID_CLI, THIRD_LINE_PHY_VALID_CLI, FOURTH_LINE_PHY_VALID_CLI
    };
    /** Version string value */
    private String version = null;

    /**
     * Set from the constructor. In the older parser it turns the final result into
     * RESULT_NEW_PHY_VALID_CLI.
     */
    private Boolean newPhyValidCli = false;

    /**
     * Create the object, starting the parser on the PHY validation CLI when requested
     *
     * @param requester the interface requesting the command
     * @param phyValidCli true to use the PHY validation CLI
     */
    public CmdVersionRF802154(ItfCmdRequester requester, Boolean phyValidCli) {
        super(DeviceCmdId.GET_VERSION, requester);

        // The flag only picks the starting state. Which parser runs is decided on each line by the
        // device API passed to processDeviceResult.
        if (phyValidCli) {
            state = decodeStep.ECHO_PHY_VALID_CLI;
            newPhyValidCli = true;
        } else {
            state = decodeStep.ECHO;
        }
    }

    /**
     * Process the result of the command to build the command result
     *
     * @param result result of the command throw by the device
     * @param standtype information on the device CLI type
     * @return result of the command build with result param(VERSION if success)
     * or error msg if error
     */
    @Override
    public DeviceCmdResult processDeviceResult(String result, API standtype) {
        // Stays null when the line does not fit the expected state, which yields RESULT_ERROR
        // below.
        DeviceCmdResult cmdResult = null;
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        // Parser for new Version CLI_TYPE_PHY_VALID (RCP/RNP commands)
        if (standtype != null && standtype.getNewPhyValidCli()) {
            switch (state) {
                case ECHO_PHY_VALID_CLI:
                    // Waiting of ECHO
                    if (ECHO_PHY_VALID_CLI.equals(result.trim())) {
                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        state = decodeStep.FIRST_LINE_PHY_VALID_CLI;
                    }
                    break;
                case FIRST_LINE_PHY_VALID_CLI:
                    // Waiting of Version FIRST_LINE
                    if (result.contains(FIRST_LINE_PREFIX_PHY_VALID_CLI)) {
                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        // build the content of version with first line string

                        java.util.regex.Pattern pattern;
                        java.util.regex.Matcher matcher;
                        String extract = "";
                        // Takes the text inside the first pair of parentheses, e.g. "PHY
                        // validation CLI (abc)" gives version "PHY validation CLI version: abc".
                        // Without parentheses version keeps its previous value, null at first, yet
                        // the state still advances.
                        pattern = Pattern.compile("\\(([^)]+)\\)");
                        matcher = pattern.matcher(result);
                        if (matcher.find()) {
                            extract = matcher.group(1);
                            version = "PHY validation CLI version: " + extract;
                        }
                        state = decodeStep.SECOND_LINE_PHY_VALID_CLI;
                    }
                    break;
                // Any second line is accepted without checking its content.
                case SECOND_LINE_PHY_VALID_CLI:
                    // Masked reception of second line
                    // build DeviceCmdResult with result status
                    cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                    state = decodeStep.THIRD_LINE_PHY_VALID_CLI;
                    break;
                // Completes on any line. The state is not advanced, so later lines complete again.
                case THIRD_LINE_PHY_VALID_CLI:
                    // Masked reception of third line
                    // build DeviceCmdResult with result status and version param
                    cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
                    cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, version));
                    break;
                default:
                    // Waiting of THIRD_LINE to build the DeviceCmdResult
                    if (result.contains(THIRD_LINE_PHY_VALID_CLI)) {
                        // build DeviceCmdResult with result status and version param
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, version));
                    }
                    break;
            }
            // Parser for older version CLI_TYPE (CLI commands)
        } else {
            switch (state) {

                case ECHO:

                    // Waiting of ECHO
                    if (ECHO.equals(result.trim())) {

                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        state = decodeStep.FIRST_LINE;
                    }
                    break;

                // If neither the version prefix nor the executed-command echo is found, the line
                // is reported as an error and the state stays.
                case FIRST_LINE:
                    // Waiting of Version FIRST_LINE (all variants)
                    if (result.contains(FIRST_LINE_PREFIX)) {
                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        // save the first line of result as version
                        version = result;
                        state = decodeStep.SECOND_LINE;

                        // echo of the executed Version command
                    } else if (result.contains("Execute command : Version")) {

                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        state = decodeStep.SECOND_LINE;

                    }

                    break;
                case SECOND_LINE:
                    // Waiting of Version SECOND_LINE
                    if (result.contains(FIRST_LINE_PREFIX_bis)) {

                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        version = result;
                        state = decodeStep.THIRD_LINE;
                        // Masking second line otherwise
                    } else {
                        // build DeviceCmdResult with result status
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
                        state = decodeStep.THIRD_LINE;
                    }

                    break;
                // The third line completes whatever its content, and the version may still be
                // null.
                case THIRD_LINE:

                    if (newPhyValidCli == true) {
                        // build DeviceCmdResult with result status and version param
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_NEW_PHY_VALID_CLI);
                        state = decodeStep.ECHO_PHY_VALID_CLI;
                    } else {
                        // build DeviceCmdResult with result status and version param
                        cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
                        // Later lines go to the default branch.
                        state = decodeStep.FOURTH_LINE;
                    }
                    cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, version));
                    break;

                default:
                    // Waiting of NEXT_LINE to build the DeviceCmdResult
                    if (result.contains(THIRD_LINE)) {

                        if (newPhyValidCli == true) {
                            // build DeviceCmdResult with result status and version param
                            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_NEW_PHY_VALID_CLI);
                            state = decodeStep.ECHO_PHY_VALID_CLI;
                        } else {
                            // build DeviceCmdResult with result status and version param
                            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
                        }
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, version));
                    }
                    break;
            }
        }
        // case error (otherwise result will be null)
        if (cmdResult == null) {
            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_ERROR);
            // build the string msg associated to the error
            cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_VERSION_ERROR));
        }
        LOGGER.trace(ConstantsDef.LOG_END);
        return cmdResult;
    }

    /**
     * Get the raw string associated with the command version
     *
     * @param standtype information on the device CLI type
     * @return string associated with the command version to give it to the com
     * port
     */
    @Override
    public String getRaw(API standtype) {
        LOGGER.trace("getRaw return version cmd");
        // Reads the same API flag as processDeviceResult, so command and parser select the same
        // CLI. A null API selects "Version".
        if (standtype != null && standtype.getNewPhyValidCli()) {
            return CMD_PHY_VALID_CLI;
        }
        return CMD;
    }

    /**
     * Indicate if the command has to be display to UI
     *
     * @return false to not display ( prompt )
     */
    @Override
    public boolean isLogToUi() {

        LOGGER.trace("Log2Ui disabled for version command");

        // Version lines are never shown in the UI.
        return false;
    }

}
