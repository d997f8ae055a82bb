/*
 * Each test builds a controller on a recording GUI model, hands the Model values the way the
 * listeners would, and reads back what is posted to the GUI. Values go in through setDataStream,
 * setCommandResult, setValue or a DTDataStream wired to a StreamListener. The tests cover the
 * 802.15.4 PER figure and its CSV report, the error ids chosen by port, when a thread command line
 * counts as finished, the sniffer check's use of the temp folder, ACI command list keys and the
 * script verdict. Tests that change the default format locale or system properties restore them in
 * finally blocks.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the Model that need no board: results and stream values are handed to it as the
 * command and stream listeners hand them, what it posts is read from the GUI model.
 */
class ModelTest {

    /**
     * JUnit creates a new test instance for each method by default, so each test gets its own
     * recording model and controller.
     */
    private final RecordingModel gui = new RecordingModel();
    private final Controller controller = new Controller();
    private Model model;

    @BeforeEach
    void createModel() {
        controller.init(gui);
        // Taken after init has been given the recording model; the tests then talk to this Model
        // directly.
        model = controller.getModel();
    }

    /** One PER step as the 802.15.4 streams give it; returns the measurement posted. */
    private Map<enumSetValue, String> perStep(int step, String channel, String tx, String rx) throws Exception {
        // The step number opens the measurement. The TX count is given twice, as frame number and
        // as nbOfTxComplete, and the RX count as nbPacket. Power level 2, LQI 100 and RSSI -60
        // stay the same at every step and appear in each report row.
        model.setDataStream("LOCAL_DATASTREAM_NEW_MEAS", Integer.toString(step));
        model.setDataStream("LOCAL_DATASTREAM_POWER_LEVEL", "2");
        model.setDataStream("LOCAL_DATASTREAM_FRAME_NUMBER", tx);
        model.setDataStream("LOCAL_DATASTREAM_CHANNEL_UNDER_TEST", channel);
        model.setDataStream("nbOfTxComplete", tx);
        model.setDataStream("lqiLastFrame", "100");
        model.setDataStream("rssi", "-60");
        model.setDataStream("nbPacket", rx);
        // Returns the values of the next PER post; a key that was not posted, such as the PER when
        // nothing was sent, reads as null.
        return gui.next(MDL_802154_PER_MEAS).values();
    }

    @Test
    void perComesFromTheTxAndRxCountsAndEachStepIsAReportRow(@TempDir Path dir) throws Exception {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // Forces US number formats so decimals use a point, as the expected 1.3 and 33.33 need;
        // the finally block restores the saved locale.
        Locale.setDefault(Locale.Category.FORMAT, Locale.US);
        try {
            model.setValue(MDL_SET_MODE, "MODE_802154");
            model.setValue(MDL_SET_REPORT_FILE, "true");
            model.setValue(MDL_802154_MEAS_TYPE, "IEEE_802_15_4_PER");

            // The expected PER is the share of sent frames not received, in percent: (1000 - 987)
            // / 1000 gives 1.3, (30 - 30) / 30 gives 0, and (3 - 2) / 3 gives 33.33 with two
            // decimals.
            Map<enumSetValue, String> meas = perStep(1, "11", "1000", "987");
            assertEquals("1.3", meas.get(MDL_SET_802154_PER));
            assertEquals("987", meas.get(MDL_SET_NB_802154_RX_PACKETS));
            assertEquals("11", meas.get(MDL_CHANNEL_UNDER_TEST));
            assertEquals("1", meas.get(MDL_SET_NEW_MEAS_NB));
            assertEquals("0", perStep(2, "26", "30", "30").get(MDL_SET_802154_PER));
            assertEquals("33.33", perStep(3, "15", "3", "2").get(MDL_SET_802154_PER));
            // no frame sent: no PER
            assertNull(perStep(4, "16", "0", "0").get(MDL_SET_802154_PER));

            Path report = dir.resolve("myRFReport.csv");
            // Stopping the RF test with a path writes the report there, because report files were
            // turned on above.
            model.setValue(MDL_SET_RF_TEST_STOPPED, report.toString());
            List<String> lines = Files.readAllLines(report);
            // Rows are read after the header, wherever it sits in the file. The frequency is 2405
            // + 5 × (channel - 11) MHz, so channel 15 gives 2425 and channel 26 gives 2480; the
            // step with no PER keeps an empty PER column.
            int header = lines.indexOf("Channel,Frequency (MHz),PER(%),RSSI (dBm),LQI,TX level (dBm),Length of data (bytes)");
            // channel, frequency, PER, RSSI, LQI, TX level (the last column is left out)
            assertEquals(List.of("11,2405,1.3,-60,100,2", "26,2480,0,-60,100,2", "15,2425,33.33,-60,100,2",
                    "16,2430,,-60,100,2"), lines.subList(header + 1, lines.size()).stream()
                    .map(line -> line.substring(0, line.lastIndexOf(','))).toList());
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, locale);
        }
    }

    @Test
    void failuresAndTimeOutsPostTheirErrorIds() throws Exception {
        model.setValue(MDL_SELECT_PORT_COM, "ttyDUT");
        model.setValue(MDL_TESTER_PORT_COM, "ttyTESTER");

        // The port picks the family: the MDL_SELECT_PORT_COM port gives DUT ids and the
        // MDL_TESTER_PORT_COM port gives tester ids. The message picks the kind, so
        // OPEN_COM_PORT_CMD failures lead to three different ids.
        model.setCommandResult(CommandType.START_TONE_CMD, "ERROR", "ttyDUT", "Failure");
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_START_TONE));
        model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", "ttyDUT", "Failure to open COM port");
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_OPEN_COM_PORT));
        model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", "ttyTESTER", "Failure to open COM port");
        assertEquals("ttyTESTER", gui.nextValue(enumErrId.MDL_ERROR_OPEN_TESTER_COM_PORT));
        model.setCommandResult(CommandType.OPEN_COM_PORT_CMD, "ERROR", "ttyDUT", "Version information is not correct");
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_GET_VERSION));
        model.setCommandResult(CommandType.CHECK_ACI_DETAILS_CMD, "ERROR", "", "Bad parameter");
        // The port is empty here, so only the arrival of the id is checked.
        gui.next(enumErrId.MDL_ERROR_BAD_PARAMETER);

        // the plugin gave up waiting for the board
        model.setCommandResult(CommandType.STOP_TONE_CMD, "ERROR", "ttyDUT", "No response");
        // No response maps to a plug-in timeout, split by port in the same way; with no port it
        // becomes MDL_ERROR_PI_TIMEOUT_NO_PORT.
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT));
        model.setCommandResult(CommandType.STOP_TX_CMD, "ERROR", "ttyTESTER", "No response");
        assertEquals("ttyTESTER", gui.nextValue(enumErrId.MDL_ERROR_PI_TIMEOUT_TESTER));
        model.setCommandResult(CommandType.GET_COM_PORTS_CMD, "ERROR", "", "No response");
        gui.next(enumErrId.MDL_ERROR_PI_TIMEOUT_NO_PORT);
        // the command watchdog fired
        controller.noDtCmdResponse();
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_CMD_TIMEOUT));
        // ... except on a version request, which closes the port (not offered here)
        model.setCurrCmdIndex(CommandType.GET_VERSIONS_CMD.ordinal());
        controller.noDtCmdResponse();
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_CLOSE_COM_PORT));

        // a PER step needs the receiver start the manager does not offer here
        controller.start802154PERTestSingle("ttyDUT", "ttyTESTER", 11, 11, 0, 10, "0102", "");
        // The error carries the DUT port passed as the first argument.
        assertEquals("ttyDUT", gui.nextValue(enumErrId.MDL_ERROR_START_RX));
    }

    @Test
    void threadCommandLineEndsOnTheLastLineOfItsKind() throws Exception {
        DTDataStream cliLines = new DTDataStream("CMD_LINE");
        // CLI lines reach the Model through a StreamListener on this stream.
        cliLines.addDataStreamListener(new StreamListener(model).dtItemChangedListener);
        LinkedList<String> pending = model.getOTScriptManager().getCmdLineList();

        // Each row is a command followed by the lines the device prints for it; only the last line
        // of a row may end that command.
        String[][] commands = {
            {"coap start", "> coap start", "Done", "Coap service started: Done"},
            {"coap get fd00::1 test", "Done", "coap response from fd00::1 Received coap response with payload: 31"},
            {"coap put fd00::1 test con 1", "Done", "coap Received coap response"},
            {"coap put fd00::1 test non-con 1", "Done", "coap response", "coap Received coap request from fd00::1"},
            {"help", "> help", "channel", "version"},
            {"state", "state", "> leader", "Done"},
            {"thread start", "Error 13: InvalidState"},
        };
        model.setValue(MDL_SET_MODE, "MODE_THREAD");
        model.setValue(MDL_SET_SCRIPT_STARTED, "ot.txt");
        for (String[] command : commands) {
            model.getOTScriptManager().addCmdLineInList(command[0]);
            for (int i = 1; i < command.length; i++) {
                // Before every line, the last one included, the command is still at the head of
                // the pending list; the assertion message names the line being fed.
                assertEquals(command[0], pending.peekFirst(), command[i]);
                cliLines.setValue("CLI LINE", command[i]);
                cliLines.confirmItemChanges();
            }
            gui.expect(MDL_SET_STAT_OF_OT_COMMAND_LINE, "Done");
            // Earlier lines such as Done after coap start or > help after help must not have ended
            // the command; only its last line empties the list.
            assertTrue(pending.isEmpty(), command[0]);
        }
        model.setValue(MDL_SET_SCRIPT_STOPPED, "");
        // The refused thread start makes the verdict false.
        assertEquals("false", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));

        // a reset ends 150 ms after its first line; the lines the device prints as it restarts
        // do not end the line sent next
        model.getOTScriptManager().addCmdLineInList("reset");
        cliLines.setValue("CLI LINE", "reset");
        cliLines.confirmItemChanges();
        // 100 ms keeps the restart line within the 150 ms after the echo.
        Thread.sleep(100);
        cliLines.setValue("CLI LINE", "OpenThread started");
        cliLines.confirmItemChanges();
        gui.expect(MDL_SET_STAT_OF_OT_COMMAND_LINE, "Done");
        model.getOTScriptManager().addCmdLineInList("state");
        // 300 ms is twice the 150 ms, so anything left over from the reset has had time to act
        // before state is checked.
        Thread.sleep(300);
        assertEquals(List.of("state"), pending);
    }

    @Test
    void snifferCheckRunsItsScriptsInATempDirectoryWithASpaceAndReadsNoEarlierOutput(@TempDir Path dir)
            throws Exception {
        // the capture plug-in of the working folder finds one sniffer
        Path work = dir.resolve("work");
        Files.createDirectories(work.resolve("sniffer"));
        // The script prints one interface line, and its value field is expected back as the
        // sniffer's port.
        Files.writeString(work.resolve("sniffer").resolve("stm32cubeMonRf_sniffer.py"),
                "print('interface {value=/dev/ttyACM7}{display=802.15.4 sniffer}')\n");
        // a user name with a space, and the pyserial version an earlier check left there
        Path temp = Files.createDirectories(dir.resolve("temp of a user"));
        // found[1] must differ from this 0.9, so the check has to produce its own result rather
        // than read this file.
        Files.writeString(temp.resolve("out.log"), "0.9");
        String userDir = System.getProperty("user.dir");
        String tempDir = System.getProperty("java.io.tmpdir");
        // The check finds its sniffer folder and temp folder through these properties. They are
        // restored as soon as startSniffer returns, so the test expects the check to use them
        // within that call.
        System.setProperty("user.dir", work.toString());
        System.setProperty("java.io.tmpdir", temp.toString());
        try {
            controller.startSniffer();
        } finally {
            System.setProperty("user.dir", userDir);
            System.setProperty("java.io.tmpdir", tempDir);
        }
        // Two version posts follow: first -FF, then the values found, joined by semicolons.
        assertEquals("-FF", gui.nextValue(MDL_SNIFFER_VERSION));
        String[] found = gui.nextValue(MDL_SNIFFER_VERSION).split(";");
        assertNotEquals("None", found[0]);
        assertNotEquals("0.9", found[1]);
        assertEquals("/dev/ttyACM7", found[3]);
        // Only out.log is left afterwards, so any files the check wrote to the temp folder must be
        // gone.
        assertEquals(List.of(temp.resolve("out.log")), Files.list(temp).toList());
    }

    @Test
    void eachNewAciCommandListIsKeyedFromZero() throws Exception {
        model.setValue(MDL_SELECT_PORT_COM, "ttyDUT");
        // The port comes first and the names follow, keyed 0, 1 and so on in order; selection 1
        // then picks the second name.
        model.setDataStream("ACI commands name", "ttyDUT;HCI_RESET;ACI_HAL_GET_FW_BUILD_NUMBER");
        assertEquals("HCI_RESET", gui.nextValue(MDL_SET_ACI_CMD));
        model.setValue(MDL_SELECTED_ACI_CMD, "1");
        assertEquals("ACI_HAL_GET_FW_BUILD_NUMBER", model.getAciCommandName(model.getAciCommandIndex()));

        // the DUT is opened again
        model.setDataStream("ACI commands name", "ttyDUT;ACI_GAP_INIT;HCI_RESET");
        // The new list replaces the old one and starts again at key 0: 0 is ACI_GAP_INIT and 1 is
        // HCI_RESET, not keys 2 and 3 after the first two.
        model.setValue(MDL_SELECTED_ACI_CMD, "0");
        assertEquals("ACI_GAP_INIT", model.getAciCommandName(model.getAciCommandIndex()));
        assertEquals("HCI_RESET", model.getAciCommandName(1));
    }

    @Test
    void scriptVerdictCountsOnlyTheRunAndIsSavedWhenEnabled(@TempDir Path dir) throws Exception {
        model.setValue(MDL_SET_MODE, "MODE_BLE");
        // This failure comes before the script starts, so it does not count toward the verdict.
        model.setCommandResult(CommandType.DT_ACI_CMD, "ERROR", "", "Failure"); // before the run
        model.setValue(MDL_SET_SCRIPT_STARTED, "s.txt");
        // A loop comment alone does not fail the run, so the first verdict is true.
        model.setValue(MDL_SET_SCRIPT_COMMENT, "-- Loop Start (i=1) --");
        model.setValue(MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("true", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));
        model.setValue(MDL_SET_SCRIPT_STARTED, "s.txt");
        model.setValue(MDL_SET_SCRIPT_ERROR, "Send(UNKNOWN)");
        model.setValue(MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("false", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));

        // saving is off: nothing is written
        Path verdict = dir.resolve("verdict.txt");
        model.setValue(MDL_SET_SCRIPT_SAVE_VERDICT, verdict.toString());
        assertFalse(Files.exists(verdict));
        model.setValue(MDL_SET_SCRIPT_VERDICT_ENABLED, "true");
        // A path inside a folder that does not exist makes saving fail with a save error.
        model.setValue(MDL_SET_SCRIPT_SAVE_VERDICT, dir.resolve("no-dir").resolve("v.txt").toString());
        gui.next(MDL_SET_SCRIPT_SAVE_ERROR);
        model.setValue(MDL_SET_SCRIPT_SAVE_VERDICT, verdict.toString());
        // Lines that start with # are skipped; what remains is the recorded error and the verdict.
        assertEquals(List.of("Error: Send(UNKNOWN)", "Verdict: FAIL"), Files.readAllLines(verdict).stream()
                .filter(line -> !line.startsWith("#")).toList());

        // no verdict in 802.15.4 mode
        model.setValue(MDL_SET_MODE, "MODE_802154");
        model.setValue(MDL_SET_SCRIPT_STOPPED, "");
        // In 802.15.4 mode the verdict is posted as an empty string.
        assertEquals("", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));
    }
}
