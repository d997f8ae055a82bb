package com.st.mtt.clitoolprotocol;

/**
 * One command line to write to the device, line end included.
 */
public class CliCmd {

    private String command = "";

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
