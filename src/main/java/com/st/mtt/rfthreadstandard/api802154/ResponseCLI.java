/*
 * Holds the decoded result of one CLI exchange: the echoed command's name and arguments, one map
 * per decoded response line, the event ID, description and raw lines, a success flag and an error
 * message. API802154 fills one instance through the setters and clears it with respReset between
 * responses.
 */
package com.st.mtt.rfthreadstandard.api802154;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResponseCLI {

    private EchoResponse echo = new EchoResponse(null, null);

    /**
     * One map per decoded response line, in arrival order.
     */
    private LinkedList<HashMap> responseElements = new LinkedList<>();

    private String description;

    private String id;

    private List raw;

    /**
     * False until set; respReset makes it true with "No status" as the message.
     */
    private boolean success = false;

    private String errorMessage;

    private static final String NO_STATUS = "No status";

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRaw(List raw) {
        this.raw = raw;
    }

    public List getResponseCli() {
        return responseElements;
    }

    public void setResponseCli(Map responseCli) {
        // The cast requires a HashMap argument, otherwise ClassCastException is thrown.
        this.responseElements.add((HashMap) responseCli);
    }

    public List getEchoElements() {
        return echo.echoElements;
    }

    public String getEchoName() {
        return echo.echoName;
    }

    public void setEchoName(String echoName) {
        echo.echoName = echoName;
    }

    public void setEchoElements(List echoElements) {
        // The argument must be a LinkedList or null, otherwise the cast throws ClassCastException.
        this.echo.echoElements = (LinkedList) echoElements;
    }

    private static class EchoResponse {

        private String echoName;
        private LinkedList<String> echoElements;

        public EchoResponse(String name, List elements) {
            this.echoName = name;
            this.echoElements = (LinkedList) elements;
        }
    }

    public void respReset() {
        // New objects are assigned rather than cleared, so lists a caller got before the reset
        // keep their old contents.
        this.echo = new EchoResponse(null, null);
        this.responseElements = new LinkedList<>();
        this.success = true;
        this.errorMessage = NO_STATUS;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
