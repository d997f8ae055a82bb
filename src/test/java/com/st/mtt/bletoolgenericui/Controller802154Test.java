/*
 * Drives the IEEE 802.15.4 jobs through the same Controller calls the GUI makes, against two
 * boards running 802.15.4 firmware: port 0 is the DUT and port 1 the tester. Results are read back
 * from the posts that RecordingModel captures, in the order they arrive. One Controller and one
 * RecordingModel are shared by all tests; each test opens both ports, and the after-each step
 * stops any running test, closes both ports and clears leftover posts so the next test reads only
 * its own.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 802.15.4 jobs through the Controller methods the GUI calls, against a DUT and a tester of
 * the stand-in board process, read from what reaches the GUI model.
 */
class Controller802154Test {

    private static StandInBoards boards;
    private static String DUT;
    private static String TESTER;
    private static Controller controller;
    /**
     * Every post the controller makes to the GUI model lands here; the tests read the posts back
     * per key, in order.
     */
    private static final RecordingModel gui = new RecordingModel();

    @BeforeAll
    static void startBoardsAndController() throws Exception {
        // Two boards with the "802154" firmware, reached through port(0) and port(1).
        boards = new StandInBoards(0, "802154", "802154");
        DUT = boards.port(0);
        TESTER = boards.port(1);

        controller = new Controller();
        // init must come before getModel is used; the mode and both ports are set in the model
        // before setMode switches the tool to 802.15.4.
        controller.init(gui);
        controller.getModel().setValue(MDL_SET_MODE, "MODE_802154");
        controller.getModel().setValue(MDL_SELECT_PORT_COM, DUT);
        controller.getModel().setValue(MDL_TESTER_PORT_COM, TESTER);
        controller.setMode(ModelAbstract.ToolMode.IEEE_802_15_4);
    }

    @AfterAll
    static void stopBoardsAndController() throws Exception {
        controller.closeDataTreatment();
        boards.close();
    }

    @AfterEach
    void closePorts() throws Exception {
        // interruptionTest stops any continuous run a failed test left behind before its ports are
        // closed.
        controller.interruptionTest();
        controller.closeComPort(DUT);
        controller.closeComPort(TESTER);
        // Closing the tester posts an empty tester version; clear then drops any unread posts so
        // the next test starts empty.
        gui.expect(MDL_SET_TESTER_VERSION, "");
        gui.clear();
    }

    private static void openBoth() throws Exception {
        controller.openComPort(DUT, "MODE_802154", "DUT");
        // Both boards run the same CLI, so the DUT and the tester report the same version line.
        assertEquals("PHY valid CLI version : v1.8.0", gui.nextValue(MDL_SET_VERSION));
        controller.openComPort(TESTER, "MODE_802154", "TESTER");
        assertEquals("PHY valid CLI version : v1.8.0", gui.nextValue(MDL_SET_TESTER_VERSION));
    }

    @Test
    void listsPortsOpensBothBoardsWithTheirVersionsAndCloses() throws Exception {
        controller.getComPorts();
        // The port list comes back as one ";"-joined string; containsAll is used because the host
        // may list other ports as well.
        List<String> ports = Arrays.asList(gui.nextValue(MDL_SET_PORT_COM).split(";"));
        assertTrue(ports.containsAll(List.of(DUT, TESTER)), ports.toString());
        gui.expect(MDL_CMD_DONE, "GET_COM_PORTS");

        openBoth();
        controller.closeComPort(DUT);
        // Closing the DUT empties the version and the port list shown in the GUI.
        assertEquals("", gui.nextValue(MDL_SET_VERSION));
        assertEquals("", gui.nextValue(MDL_SET_PORT_COM));
    }

    @Test
    void transmitsFramesAndShowsTheTxCounters() throws Exception {
        openBoth();
        // The arguments are port, a level of 0 dBm, channel 11 and the payload "0102"; one frame
        // is sent.
        controller.start802154Tx(DUT, 0, 11, "0102");
        gui.expect(MDL_END_OF_MEAS, "true");
        gui.expect(MDL_CMD_DONE, "START_TX_802154");
        assertEquals("1", gui.nextValue(MDL_SET_NB_802154_TX_PACKETS));
        gui.next(MDL_TEST_TERMINATED);
        // The failure count and the result come after the test-terminated post.
        assertEquals("0", gui.nextValue(MDL_SET_NB_802154_TX_PACKETS_FAILED));
        assertEquals("0", gui.nextValue(MDL_SET_802154_RESULT));
    }

    @Test
    void continuousTxAndWaveAreStopped() throws Exception {
        openBoth();
        controller.start802154TxContinuous(0, 14);
        gui.expect(MDL_CMD_DONE, "START_TX_802154_CONTINUOUS");
        controller.stop802154Tx(DUT);
        gui.expect(MDL_CMD_DONE, "STOP_TX_802154");
        controller.start802154TxContinuousWave(0, 14);
        gui.expect(MDL_CMD_DONE, "START_TX_802154_CONTINUOUS_WAVE");
        controller.stop802154Tx(DUT);
        gui.expect(MDL_CMD_DONE, "STOP_TX_802154");
    }

    @Test
    void receiverPrintsTheFramesAndGivesCountRssiAndLqiOnStop() throws Exception {
        openBoth();
        controller.start802154Rx(DUT, 13);
        gui.expect(MDL_CMD_DONE, "START_RX_802154");
        controller.start802154Tx(TESTER, 0, 13, "0102");
        // CLI output lines are skipped until the line that prints the frame sent by the tester.
        while (!gui.nextValue(MDL_SET_802154_CMD_RESULT).startsWith("Frame received: [0102]")) {
            // the CLI lines before the printed frame
        }
        gui.next(MDL_TEST_TERMINATED);

        // the receiver pane is the one in use again
        controller.getModel().setValue(MDL_802154_MEAS_TYPE, "IEEE_802_15_4_RECIEVER");
        // "RX_RESULT" with true makes the stop post the receiver count, RSSI and LQI together as
        // one MDL_802154_PER_MEAS entry.
        controller.stop802154Rx(DUT, "RX_RESULT", true);
        Map<enumSetValue, String> rx = gui.next(MDL_802154_PER_MEAS).values();
        // 0 dBm sent on channel 13 arrives at -50 dBm on the stand-in air, LQI 159
        assertEquals("1", rx.get(MDL_SET_NB_802154_RX_PACKETS));
        assertEquals("-50", rx.get(MDL_SET_RSSI_802154));
        assertEquals("159", rx.get(MDL_SET_LQI_802154));
        gui.expect(MDL_CMD_DONE, "STOP_RX_802154");
    }

    @Test
    void lqiEdAndCcaRunContinuouslyThenSinglyEachStoppingTheReceiver() throws Exception {
        openBoth();
        // Continuous LQI on channel 20 keeps posting values until interruptionTest ends the run,
        // which posts PER_MEAS false; the receiver is then stopped separately.
        controller.getLQIContinuous(DUT, 20);
        assertEquals("0", gui.nextValue(MDL_SET_LQI_802154));
        assertEquals("0", gui.nextValue(MDL_SET_LQI_802154));
        controller.interruptionTest();
        gui.expect(MDL_802154_PER_MEAS, "false");
        controller.stop802154Rx(DUT, "LQI_RESULT", false);
        gui.expect(MDL_CMD_DONE, "STOP_RX_802154");
        gui.clear();

        // a single measurement after a continuous run stops the receiver it started
        controller.getED(DUT, 20);
        assertEquals("0", gui.nextValue(MDL_SET_ED_802154));
        gui.expect(MDL_CMD_DONE, "STOP_RX_802154");
        controller.getCCA(DUT, 20);
        assertEquals("0", gui.nextValue(MDL_SET_CCA_802154));
        gui.expect(MDL_CMD_DONE, "STOP_RX_802154");
        controller.getLQI(DUT, 20);
        assertEquals("0", gui.nextValue(MDL_SET_LQI_802154));
        gui.expect(MDL_CMD_DONE, "STOP_RX_802154");
    }

    @Test
    void perOverTwoChannelsIsShownAndWrittenToTheReport(@TempDir Path dir) throws Exception {
        openBoth();
        controller.setReportFileMeas(true);
        File report = dir.resolve("myRFReport.csv").toFile();
        // The PER test runs on channels 11 and 26 with the DUT receiving, at 0 dBm, with 20 frames
        // of payload "0102" per channel, and writes the report file given.
        controller.start802154PERTestContinuous(DUT, TESTER, new ArrayList<>(List.of(11, 26)), 0, 20, "0102", true,
                report, "");
        for (String channel : List.of("11", "26")) {
            Map<enumSetValue, String> meas = gui.next(MDL_802154_PER_MEAS).values();
            assertEquals(channel, meas.get(MDL_CHANNEL_UNDER_TEST));
            // Measurements are numbered per channel in run order: 1 for channel 11, 2 for channel
            // 26.
            assertEquals(channel.equals("11") ? "1" : "2", meas.get(MDL_SET_NEW_MEAS_NB));
            assertEquals("20", meas.get(MDL_SET_NB_802154_TX_PACKETS));
            assertEquals("20", meas.get(MDL_SET_NB_802154_RX_PACKETS));
            assertEquals("0", meas.get(MDL_SET_802154_PER));
        }
        // After the last channel, PER_MEAS false and the end-of-measurement post close the run.
        gui.expect(MDL_802154_PER_MEAS, "false");
        gui.expect(MDL_END_OF_MEAS, "true");

        List<String> lines = Files.readAllLines(report.toPath());
        assertEquals("IEEE 802.15.4 - RF measurment", lines.get(0));
        // The header must follow the title line, so its index must be above 0.
        int header = lines.indexOf("Channel,Frequency (MHz),PER(%),RSSI (dBm),LQI,TX level (dBm),Length of data (bytes)");
        assertTrue(header > 0, lines.toString());
        // The frequency is 2405 + 5 × (channel − 11) MHz: channel 11 gives 2405 and channel 26
        // gives 2480.
        assertTrue(lines.get(header + 1).startsWith("11,2405,0,-50,159,0,"), lines.get(header + 1));
        assertTrue(lines.get(header + 2).startsWith("26,2480,0,-53,150,0,"), lines.get(header + 2));
        // There is one row per channel and nothing after the second.
        assertFalse(lines.size() > header + 3, lines.toString());
    }
}
