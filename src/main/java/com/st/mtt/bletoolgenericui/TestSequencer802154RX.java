/*
 * Runs IEEE 802.15.4 LQI, ED or CCA readings on a background thread started by the constructor,
 * one reading per handshake with the caller. Each loop waits under eventMeasDone until measDone is
 * true, asks the Controller for the reading that matches the model's test type name and sets
 * measDone false; next() releases the following reading and disableRunning() stops the loop.
 */
package com.st.mtt.bletoolgenericui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestSequencer802154RX extends Thread {

    private static final Logger LOGGER = LogManager.getLogger(TestSequencer802154RX.class.getName());

    private boolean running;

    private final Object eventMeasDone = new Object();

    private boolean measDone = true;

    private final Controller controller;

    /**
     * -1 means no channel chosen yet; in single-channel mode the first channel read is kept for
     * every later reading, even if channelList changes.
     */
    private int channel;

    public TestSequencer802154RX(Controller controller) {
        super();
        this.controller = controller;
        this.running = true;
        this.channel = -1 ;
        start();
    }

    @Override
    public void run() {
        try {
            while (running) {
                start802154TestContinuousMeas();
            }
        } catch (InterruptedException ie) {
            // restore interrupt flag
            Thread.currentThread().interrupt();
        }
        LOGGER.info(" TestSequencer Thread terminated ");
    }

    private void start802154TestContinuousMeas() throws InterruptedException {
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
                // Multi-channel mode removes the front of channelList each time, so an empty list
                // throws IndexOutOfBoundsException.
                if (controller.measMultiChann) {
                    this.channel = controller.channelList.remove(0);
                    LOGGER.debug("TestSequencer802154.java - channel: " + channel);
                } else {
                    if (this.channel == -1) {
                        this.channel = controller.channelList.get(0);
                    }
                }
                String command = controller.getModel().getTestType().name();
                switch (command) {
                    case "IEEE_802_15_4_LQI":
                        controller.getLQI(controller.dutComPort, channel);
                        break;
                    case "IEEE_802_15_4_ED":
                        controller.getED(controller.dutComPort, channel);
                        break;
                    case "IEEE_802_15_4_CCA":
                        controller.getCCA(controller.dutComPort, channel);
                        break;
                    // An unmatched type still clears measDone below, so the thread waits for
                    // next() even though no reading was requested.
                    default:
                        LOGGER.debug(" The start802154TestContinuousMeas thread not manage this command: " + command);
                        break;
                }
                synchronized (eventMeasDone) {
                    //to be able to wait until the last measurment is done
                    measDone = false;
                    eventMeasDone.notifyAll();
                }
            }
        }
    }

    /**
     * The interrupt wakes a blocked wait, which breaks out; with running false nothing is measured
     * and run() ends after logging.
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
