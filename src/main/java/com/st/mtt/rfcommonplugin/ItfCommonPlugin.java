package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import org.apache.logging.log4j.LogManager;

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

    /**
     * Processes the device lines one by one as the device queues them (the body of the plugin's
     * mailbox thread; ends when the thread is interrupted).
     */
    default void processMailboxLoop() {
        while (true) {
            synchronized (getQueueSynchro()) {
                while (getDevice().isMailboxEmpty()) {
                    try {
                        getQueueSynchro().wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            try {
                getDevice().processMailbox();
            } catch (RuntimeException e) {
                LogManager.getLogger(getClass().getName()).error(Thread.currentThread().getName() + " failed on a device line", e);
            }
        }
    }
}
