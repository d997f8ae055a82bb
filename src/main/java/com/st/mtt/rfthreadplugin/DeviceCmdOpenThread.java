package com.st.mtt.rfthreadplugin;

import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfthreadstandard.api.API;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One OpenThread command line. SEND_CMD_LINE sends its CMD_LINE parameter as it is; any other
 * command sends the CMD_RAW of the XML command whose CMD_NAME is the command's name, each %Name%
 * replaced by the parameter of that name (dropped when the command has none). In a name such as
 * "thread start/stop" the VALUE parameter picks the last word.
 * The device echoes the line, prints its output lines, then "Done" (the output, one line per line,
 * becomes the result parameter) or "Error n: text" (the error code).
 */
public class DeviceCmdOpenThread extends DeviceCmd {

    private static final Logger LOGGER = LogManager.getLogger(DeviceCmdOpenThread.class.getName());

    private static final String PROMPT = ">";
    private static final String DONE = "Done";
    private static final String ERROR = "Error ";
    private static final String NOT_FOUND = "not found";

    /** Answer line of a network diagnostic: hexadecimal type-length-value list */
    private static final String DIAG_ANSWER = "DIAG_GET.rsp/ans:";
    private static final int TLV_EXT_MAC_ADDRESS = 0;
    private static final int TLV_ROUTE64 = 5;
    private static final int TLV_LEADER_DATA = 6;
    private static final int TLV_CHILD_TABLE = 16;

    private final Parameter.ParameterId resultId;
    private final List<String> output = new ArrayList<>();
    private String raw;
    private boolean echoSeen = false;
    private boolean logToUI = false;

    /**
     * @param id the command
     * @param resultId the parameter that carries the output lines
     * @param requester told of the result
     */
    public DeviceCmdOpenThread(DeviceCmdId id, Parameter.ParameterId resultId, ItfCmdRequester requester) {
        super(id, requester);
        this.resultId = resultId;
    }

    @Override
    public String getRaw(API standard) {
        if (raw == null) {
            raw = buildRaw(standard);
            LOGGER.debug("Raw data : " + raw);
        }
        return raw;
    }

    private String buildRaw(API standard) {
        if (id == DeviceCmdId.SEND_CMD_LINE) {
            return getParam(Parameter.ParameterId.CMD_LINE).getString().trim();
        }
        String name = id.getName();
        int alternative = name.indexOf('/');
        if (alternative > 0) {
            name = name.substring(0, name.lastIndexOf(' ', alternative) + 1)
                    + getParam(Parameter.ParameterId.VALUE).getString();
        }
        String template = standard.getAPIRaw(name);
        if (template == null) {
            return NOT_FOUND;
        }
        StringBuilder line = new StringBuilder();
        String[] parts = template.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 == 0) {
                line.append(parts[i]);
            } else {
                Parameter.ParameterId paramId = Parameter.getId(parts[i]);
                if (paramId != null && isDefined(paramId)) {
                    line.append(getParam(paramId).getString());
                }
            }
        }
        return line.toString().trim();
    }

    @Override
    public DeviceCmdResult processDeviceResult(String result, API standard) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        DeviceCmdResult cmdResult = new DeviceCmdResult(id, DeviceCmdResult.ResultStatus.RESULT_INCOMPLETE);
        String line = result.trim();
        if (line.startsWith(PROMPT)) {
            line = line.substring(PROMPT.length()).trim();
        }
        if (line.equals(DONE)) {
            cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_COMPLETE);
            cmdResult.addParam(new Parameter(resultId, String.join("\n", output)));
            if (id == DeviceCmdId.DIAGNOSTIC) {
                addDiagnosticParams(cmdResult);
            }
        } else if (line.startsWith(ERROR)) {
            cmdResult.setResStatus(DeviceCmdResult.ResultStatus.RESULT_ERROR);
            cmdResult.addParam(new Parameter(Parameter.ParameterId.ERROR_CODE, line));
        } else if (!echoSeen && line.equals(raw)) {
            echoSeen = true;
        } else if (!line.isEmpty()) {
            output.add(line);
        }
        LOGGER.trace(ConstantsDef.LOG_END);
        return cmdResult;
    }

    /**
     * Decodes the diagnostic answer: extended MAC address, the router links of the Route64 value
     * (after its sequence number), the leader router id (last byte of the leader data) and the child
     * table (from its length byte on).
     */
    private void addDiagnosticParams(DeviceCmdResult cmdResult) {
        for (String line : output) {
            if (!line.startsWith(DIAG_ANSWER)) {
                continue;
            }
            String tlvs = line.substring(DIAG_ANSWER.length()).trim();
            int i = 0;
            while (i + 4 <= tlvs.length()) {
                int type = Integer.parseInt(tlvs.substring(i, i + 2), 16);
                int end = i + 4 + 2 * Integer.parseInt(tlvs.substring(i + 2, i + 4), 16);
                String value = tlvs.substring(i + 4, end);
                switch (type) {
                    case TLV_EXT_MAC_ADDRESS:
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.MACEXTADDR, value));
                        break;
                    case TLV_ROUTE64:
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.LINKS, value.substring(2)));
                        break;
                    case TLV_LEADER_DATA:
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.LEADER, value.substring(value.length() - 2)));
                        break;
                    case TLV_CHILD_TABLE:
                        cmdResult.addParam(new Parameter(Parameter.ParameterId.CHILDREN, tlvs.substring(i + 2, end)));
                        break;
                    default:
                        break;
                }
                i = end;
            }
        }
    }

    @Override
    public boolean isLogToUi() {
        return logToUI;
    }

    @Override
    public void setLogToUI(boolean logToUI) {
        this.logToUI = logToUI;
    }

    @Override
    public boolean promptIsWaiting() {
        return false;
    }
}
