/*
 * Runs packet-error-rate measurements on a background thread started by the constructor, one per
 * handshake with the caller. Each loop waits under eventMeasDone until measDone is true, starts
 * one test through the Controller and sets measDone false; next() sets it true again to release
 * the following test, and disableRunning() stops the loop.
 */
package com.st.mtt.bletoolgenericui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestSequencer802154PER extends Thread {

    private static final Logger LOGGER = LogManager.getLogger(TestSequencer802154PER.class.getName());

    private boolean running;

    private final Object eventMeasDone = new Object();

    /**
     * Starts true so the first measurement begins at once.
     */
    private boolean measDone = true;

    private final Controller controller;

    public TestSequencer802154PER(Controller controller) {
        super();
        this.controller = controller;
        this.running = true;
        start();
    }

    @Override
    public void run() {
        try {
            while (running) {
                start802154PERTestContinuousMeas();
            }
        } catch (InterruptedException ie) {
            // restore interrupt flag
            Thread.currentThread().interrupt();
        }
        LOGGER.info(" TestSequencer Thread terminated ");
    }

    private void start802154PERTestContinuousMeas() throws InterruptedException {
        synchronized (eventMeasDone) {
            while (!measDone) {
                try {
                    eventMeasDone.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (running) {
                controller.newTest();
                int channel;
                // Multi-channel mode consumes channelList front to back, while single-channel mode
                // reuses its first entry; an empty list throws IndexOutOfBoundsException.
                if (controller.measMultiChann) {
                    channel = controller.channelList.remove(0);
                    LOGGER.debug("TestSequencer802154PER.java - channel: " + channel);
                } else {
                    channel = controller.channelList.get(0);
                }
                controller.start802154PERTestSingle(controller.dutComPort, controller.txComPort,
                        channel, channel, controller.txLevel,
                        controller.nbOfFrame, controller.frameValue, controller.frameOption);
                synchronized (eventMeasDone) {
                    //to be able to wait until the last measurment is done
                    measDone = false;
                    eventMeasDone.notifyAll();
                }
            }
        }
    }

    /**
     * The interrupt wakes a blocked wait, which breaks out; with running false no new test starts
     * and run() returns.
     */
    public void disableRunning() {
        running = false;
        interrupt();
    }

    public void next() {
        //allow the continuous thread to know that the measurement is done and notify to not fall in sleep state
        synchronized (eventMeasDone) {
            this.measDone = true;
            eventMeasDone.notifyAll();
        }
    }

}
