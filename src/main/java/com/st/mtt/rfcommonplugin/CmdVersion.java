package com.st.mtt.rfcommonplugin;

import com.st.mtt.rfthreadstandard.api.API;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command version of a command-line (OpenThread) device: sends "version" and reads the lines up
 * to "Done"; the first line that is not the echo is the version.
 */
public class CmdVersion extends DeviceCmd {

    //Log4j initialization
    private static final Logger LOGGER = LogManager.getLogger(CmdVersion.class.getName());

    private static final String CMD = "version";
    private static final String PROMPT = ">";
    private static final String DONE = "Done";
    private static final String ERROR = "Error";

    /** Version string value */
    private String version = null;

    public CmdVersion(ItfCmdRequester requester) {
        super(DeviceCmdId.GET_VERSION, requester);
    }

    /**
     * Process one line of the device answer
     *
     * @param result line received from the device
     * @param standtype not used, the API is built from the version
     * @return INCOMPLETE until "Done" (COMPLETE with VERSION) or an "Error" line (ERROR)
     */
    @Override
    public DeviceCmdResult processDeviceResult(String result, API standtype) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        DeviceCmdResult cmdResult;
        String line = result.trim();
        if (line.startsWith(PROMPT)) {
            line = line.substring(PROMPT.length()).trim();
        }
        if (line.startsWith(ERROR) || (line.equals(DONE) && version == null)) {
            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_ERROR);
            cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, ConstantsDef.CMD_ERROR_VERSION_ERROR));
        } else if (line.equals(DONE)) {
            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
            cmdResult.addParam(new Parameter(Parameter.ParameterId.VERSION, version));
        } else {
            // echo, empty lines and the version line itself
            if (version == null && !line.isEmpty() && !line.equals(CMD)) {
                version = line;
            }
            cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        }
        LOGGER.trace(ConstantsDef.LOG_END);
        return cmdResult;
    }

    @Override
    public String getRaw(API standtype) {
        return CMD;
    }

    @Override
    public boolean isLogToUi() {
        return false;
    }
}
