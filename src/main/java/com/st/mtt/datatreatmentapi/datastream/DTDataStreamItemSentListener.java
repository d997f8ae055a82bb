package com.st.mtt.datatreatmentapi.datastream;

import java.util.EventListener;

/**
 * Receives the sent items of a DTDataStream.
 */
public interface DTDataStreamItemSentListener extends EventListener {

    void dtDataStreamItemSent(DTDataStreamItemSentEvent e);
}
