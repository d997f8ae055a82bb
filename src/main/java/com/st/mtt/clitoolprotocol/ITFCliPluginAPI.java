package com.st.mtt.clitoolprotocol;

/**
 * Receiver of the lines read by a Cli.
 */
public interface ITFCliPluginAPI {

    void sendCliResp(CliResp resp);
}
