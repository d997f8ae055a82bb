package com.st.mtt.rfcommonplugin;

/**
 * Requester of a device command: told of its result when the command completes, fails or times
 * out.
 */
public interface ItfCmdRequester {

    void setCmdResult(DeviceCmdResult result);
}
