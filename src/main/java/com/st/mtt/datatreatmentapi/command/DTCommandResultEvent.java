package com.st.mtt.datatreatmentapi.command;

import java.util.EventObject;

/**
 * Fired when a result or an error is set on a DTCommand; the source is that command.
 */
public class DTCommandResultEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTCommandResultEvent(DTCommand source) {
        super(source);
    }
}
