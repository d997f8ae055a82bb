package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

/**
 * What an RF plugin offers to its device and to its data-treatment commands.
 */
public interface ItfCommonPlugin {

    /**
     * Publishes one line received from the device on the plugin's log stream.
     */
    void streamCliToDS(String line, String port);

    /**
     * Lock the device queues its responses under; the plugin waits on it and processes the
     * device mailbox when notified.
     */
    Object getQueueSynchro();

    RfDevice getDevice();

    /**
     * @return the published stream with that id, or null
     */
    DTDataStream getDataStream(String id);
}
