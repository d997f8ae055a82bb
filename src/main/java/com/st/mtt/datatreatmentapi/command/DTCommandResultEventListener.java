package com.st.mtt.datatreatmentapi.command;

import java.util.EventListener;

/**
 * Receives the result of a DTCommand.
 */
public interface DTCommandResultEventListener extends EventListener {

    void dtCommandResult(DTCommandResultEvent e);
}
