package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventObject;

/**
 * Fired when the item changes of a DTDataStream are confirmed; the source is that stream.
 */
public class DTDataStreamItemChangedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DTDataStreamItemChangedEvent(DTDataStream source) {
        super(source);
    }
}
