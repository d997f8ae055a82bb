package com.st.mtt.clitoolprotocol;

/**
 * One line received from the device, with its line end characters as received.
 */
public class CliResp {

    private final String response;

    public CliResp(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
