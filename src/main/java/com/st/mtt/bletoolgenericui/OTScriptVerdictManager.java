package com.st.mtt.bletoolgenericui;

import java.util.LinkedList;

/**
 * Collects the run of an OpenThread script like the BLE one, with the CLI lines that answer each
 * command and their status: a command whose status is "Error" fails the script. It also keeps the
 * FIFO of the command lines sent and not yet completed; its head is the command in progress,
 * removed by the stream listener when its last answer line arrives.
 */
public class OTScriptVerdictManager extends BleScriptVerdictManager {

    private final LinkedList<String> cmdLineList = new LinkedList<>();

    public void addCmdLineInList(String line) {
        cmdLineList.addLast(line);
    }

    public LinkedList<String> getCmdLineList() {
        return cmdLineList;
    }

    public void putCommandLineResponse(String response) {
        addLine("    " + response, true);
    }

    public void changeStatus(String status) {
        addLine("    Status: " + status, !"Error".equals(status));
    }
}
