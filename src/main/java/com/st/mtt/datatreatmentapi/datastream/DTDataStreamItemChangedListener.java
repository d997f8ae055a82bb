package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Receives the confirmed item changes of a DTDataStream.
 */
public interface DTDataStreamItemChangedListener extends EventListener {

    void dtDataStreamItemChanged(DTDataStreamItemChangedEvent e);
}
