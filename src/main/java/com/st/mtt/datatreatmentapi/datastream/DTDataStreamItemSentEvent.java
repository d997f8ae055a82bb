package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Fired when the items of a DTDataStream are sent on, after the changed event of the same
 * confirmation; the source is that stream.
 */
public class DTDataStreamItemSentEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTDataStreamItemSentEvent(DTDataStream source) {
        super(source);
    }
}
