/*
 * Runs two 802.15.4 plugin instances through one DataTreatmentManager against an external Python
 * board process, and checks command results and data stream updates. Setup starts the process once
 * for the class and waits for its ready line. It then starts the manager thread and opens one
 * cloned stream per available stream, each feeding a queue of value snapshots keyed by stream id.
 * Tests send cloned commands through send, which blocks until the command event fires, and read
 * stream snapshots with next. After each test both ports are closed and every queue is emptied, so
 * tests share one process and one manager but start with closed ports and no pending updates.
 */
package com.st.mtt.rf802154plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.clitoolprotocol.CliResp;
import com.st.mtt.clitoolprotocol.ITFCliPluginAPI;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.ProtocolFacade;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of the 802.15.4 plugin under its jobs (the jobs are tested through the Controller), run as
 * the Controller runs them: clones of the manager's commands, routed by
 * plugin name ("802154_PI" drives the DUT, "802154_PI_2" the tester) to two boards of the stand-in
 * board process, which share one air.
 */
class DataTreatment802154PluginTest {

    /**
     * The plugin name set on a command decides which of the two plugins handles it.
     */
    private static final String DUT = "802154_PI";
    private static final String TESTER = "802154_PI_2";
    /**
     * Device names passed to the board process under /dev/ and used as the COM PORT parameter.
     */
    private static final String DUT_PORT = "ttyACM71";
    private static final String TESTER_PORT = "ttyACM72";

    /**
     * Shared by all tests: created in startBoardsAndManager and stopped in stopBoardsAndManager.
     */
    private static Process board;
    private static DataTreatmentManager manager;
    /**
     * Kept apart from the manager so the version test can replace the link of this plugin's
     * device.
     */
    private static DataTreatment802154Plugin dutPlugin;
    /**
     * For each stream id, a queue of item snapshots, one per sent event of that stream's clone;
     * the listeners fill it and next drains it.
     */
    private static final Map<String, BlockingQueue<Map<String, String>>> streams = new HashMap<>();

    @BeforeAll
    static void startBoardsAndManager() throws Exception {
        // Each argument names a board kind and the device path it serves; stderr is inherited so
        // the board's errors show in the test output.
        board = new ProcessBuilder("python3", "stubs/board.py", "802154:/dev/" + DUT_PORT, "802154:/dev/" + TESTER_PORT)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the process prints its first line; null means the process ended before
        // printing anything.
        String ready = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "board not ready: " + ready);

        dutPlugin = new DataTreatment802154Plugin(DUT);
        // One manager serves both plugins, so commands for DUT and TESTER pass through the same
        // manager thread.
        manager = new DataTreatmentManager(dutPlugin, new DataTreatment802154Plugin(TESTER));
        new Thread(manager, "DTManager").start();
        // as Controller.storeDataStream: one opened clone per stream, heard on its sent event
        for (DTDataStream available : manager.dtGetAvailableDataStreams()) {
            DTDataStream clone = available.clone();
            BlockingQueue<Map<String, String>> updates = new LinkedBlockingQueue<>();
            // The cast gives the lambda its listener type.
            clone.addDataStreamListener((DTDataStreamItemSentListener) e -> {
                DTDataStream ds = (DTDataStream) e.getSource();
                Map<String, String> values = new HashMap<>();
                // Copies every item as text when the event fires, so a later update of the same
                // stream cannot change a snapshot already queued.
                for (String item : ds.listItemIds()) {
                    values.put(item, ds.getStringValue(item));
                }
                updates.add(values);
            });
            manager.dtOpenDataStream(clone);
            // Keyed by the clone's id, which next takes as the stream name, e.g. "LQI_RESULT".
            streams.put(clone.getId(), updates);
        }
    }

    @AfterAll
    static void stopBoardsAndManager() throws Exception {
        manager.terminate();
        board.destroy();
        // The wait is bounded to five seconds and its outcome is not checked.
        board.waitFor(5, TimeUnit.SECONDS);
    }

    @AfterEach
    void closePorts() throws Exception {
        // Uses send rather than sendOk, so the close result is never checked and a port left
        // closed by the test does not fail it.
        send(DUT, "CLOSE_COM_PORT", DUT_PORT);
        send(TESTER, "CLOSE_COM_PORT", TESTER_PORT);
        // Drops updates the test did not read, so the next test's next() sees only its own.
        streams.values().forEach(BlockingQueue::clear);
    }

    /** Sends a clone of the command (COM PORT, then name/value pairs) and waits for its end. */
    private static DTCommand send(String plugin, String id, String port, String... params) throws Exception {
        // Finds the command by id among the manager's templates; orElseThrow fails the test on an
        // unknown id, and the clone leaves the template unchanged for later sends.
        DTCommand cmd = manager.dtGetAvailableCommands().stream().filter(c -> c.getId().equals(id)).findFirst()
                .orElseThrow().clone();
        // COM PORT is always set first. The varargs are read as name/value pairs, so an odd count
        // throws ArrayIndexOutOfBoundsException at the last name.
        cmd.updateParameterValue("COM PORT", port);
        for (int i = 0; i < params.length; i += 2) {
            cmd.updateParameterValue(params[i], params[i + 1]);
        }
        cmd.setPluginName(plugin);
        BlockingQueue<DTCommand> done = new LinkedBlockingQueue<>();
        // The listener is attached before sending, so an event fired at once is not missed.
        cmd.addCommandEventListener(e -> done.add((DTCommand) e.getSource()));
        manager.dtSendCommand(cmd);
        // Ten-second limit; on success the command comes back holding the result and error it
        // ended with.
        assertNotNull(done.poll(10, TimeUnit.SECONDS), id + " got no result");
        return cmd;
    }

    private static void sendOk(String plugin, String id, String port, String... params) throws Exception {
        DTCommand cmd = send(plugin, id, port, params);
        // The result must be the text "OK"; the error text is shown when it is not.
        assertEquals("OK", cmd.getResult(), id + " failed: " + cmd.getError());
    }

    private static void open(String plugin, String port, String role) throws Exception {
        // Opens the port in 802.15.4 mode with the given role, "DUT" or "TESTER" in these tests.
        sendOk(plugin, "OPEN_COM_PORT", port, "RF_Mode", "MODE_802154", "Device_Role", role);
    }

    private static Map<String, String> next(String stream) throws Exception {
        // Waits up to ten seconds for the next snapshot of that stream and fails if none arrives.
        Map<String, String> values = streams.get(stream).poll(10, TimeUnit.SECONDS);
        assertNotNull(values, "no update of " + stream);
        return values;
    }

    @Test
    void listsTheFreePorts() throws Exception {
        sendOk(DUT, "GET_COM_PORTS", "");
        // The List item holds the port names joined by ';'.
        List<String> ports = Arrays.asList(next("AVAILABLE_COM_PORTS").get("List").split(";"));
        assertTrue(ports.containsAll(List.of(DUT_PORT, TESTER_PORT)), ports.toString());

        // a port this program has opened is not free
        open(DUT, DUT_PORT, "DUT");
        sendOk(TESTER, "GET_COM_PORTS", "");
        ports = Arrays.asList(next("AVAILABLE_COM_PORTS").get("List").split(";"));
        // The list is asked through the tester plugin, yet the port the DUT plugin opened is left
        // out, so one plugin's open port is not offered by the other.
        assertTrue(ports.contains(TESTER_PORT), ports.toString());
        assertFalse(ports.contains(DUT_PORT), ports.toString());
    }

    @Test
    void readsLqiEdAndSumsTenCcaPolls() throws Exception {
        open(DUT, DUT_PORT, "DUT");
        open(TESTER, TESTER_PORT, "TESTER");
        // The tester keeps transmitting a continuous wave on channel 20 at PA level 0 while the
        // DUT measures.
        sendOk(TESTER, "START_TX_802154_CONTINUOUS_WAVE", TESTER_PORT, "PA_LEVEL", "0", "TX_Channel", "20");
        // The finally stops the wave even when an assertion fails, so the closing CCA read and
        // later tests see a quiet channel.
        try {
            // 0 dBm on channel 20 arrives at -52 dBm: level 153, channel busy
            sendOk(DUT, "GET_LQI", DUT_PORT, "RX_Channel", "20");
            assertEquals("153", next("LQI_RESULT").get("lqi"));
            sendOk(DUT, "GET_ED", DUT_PORT, "RX_Channel", "20");
            assertEquals("153", next("ED_RESULT").get("ed"));
            sendOk(DUT, "GET_CCA", DUT_PORT, "RX_Channel", "20");
            // Each of the ten CCA polls found the channel busy; the stream gives their sum, 10.
            assertEquals("10", next("CCA_RESULT").get("cca"));
        } finally {
            // Plain send, so a failed stop cannot hide an assertion error from the try block.
            send(TESTER, "STOP_TX_802154", TESTER_PORT);
        }
        sendOk(DUT, "GET_CCA", DUT_PORT, "RX_Channel", "20");
        // With the wave stopped, none of the ten polls finds the channel busy.
        assertEquals("0", next("CCA_RESULT").get("cca"));
    }

    @Test
    void deviceErrorValuesAreDecoded() throws Exception {
        open(DUT, DUT_PORT, "DUT");
        // the error verdict comes before the [End] line
        DTCommand tx = send(DUT, "START_TX_802154", DUT_PORT, "PA_LEVEL", "0", "TX_Channel", "30", "TX_Frame", "0102",
                "NB_Frame", "1", "Optionnal_Parameter", "");
        // Channel 30 is refused, and the error holds the decoded message rather than the raw value
        // from the board.
        assertEquals("ERROR", tx.getResult());
        assertEquals("Invalid parameter.", tx.getError());

        // nothing on the air: RX_NO_FRAME_RECEIVED. gives 0 packets
        sendOk(DUT, "START_RX_802154", DUT_PORT, "RX_Channel", "26", "Print_Frame_Received", "false");
        // STOP_RX still ends OK, so the no-frame value is not treated as a failure.
        sendOk(DUT, "STOP_RX_802154", DUT_PORT, "RX_Channel", "26", "Type_Of_Result", "RX_RESULT",
                "Print_Frame_Received", "false");
        // With no frame received, the packet count is zero.
        assertEquals("0", next("RX_RESULT").get("nbPacket"));
    }

    @Test
    void unknownPortAndUnhandledCommandGiveAnError() throws Exception {
        // No board serves ttyACM79, so the open fails.
        DTCommand open = send(DUT, "OPEN_COM_PORT", "ttyACM79", "RF_Mode", "MODE_802154", "Device_Role", "DUT");
        assertEquals("ERROR", open.getResult());
        assertEquals("Failure to open COM port", open.getError());
        // Closing the port whose open failed still ends OK.
        sendOk(DUT, "CLOSE_COM_PORT", "ttyACM79");

        open(DUT, DUT_PORT, "DUT");
        // HCI_RESET is among the manager's commands but ends in ERROR here; only the presence of
        // an error text is checked.
        DTCommand reset = send(DUT, "HCI_RESET", DUT_PORT);
        assertEquals("ERROR", reset.getResult());
        assertNotNull(reset.getError());
    }

    /** In-memory link to a board whose first answers to the version handshake start with a wrong line. */
    static class WrongVersionAnswers extends ProtocolFacade {
        /**
         * Wrong answers still to give; each sendCLICommand call uses one while the count is
         * positive, and the count keeps falling below zero afterwards.
         */
        final AtomicInteger wrongAnswers = new AtomicInteger();
        /**
         * Set by open; sendCLICommand needs open to have run first.
         */
        private ITFCliPluginAPI device;

        @Override
        public OpStatus open(String port, ITFCliPluginAPI device) {
            // Keeps the device so answers can be pushed back to it as CLI responses.
            this.device = device;
            return OpStatus.SUCCESS;
        }

        @Override
        public OpStatus close() {
            return OpStatus.SUCCESS;
        }

        @Override
        public OpStatus sendCLICommand(String command) {
            // Any command text gets a reply, and only the counter picks which reply: the single
            // truncated line, or the full version exchange ending in [End].
            List<String> answer = wrongAnswers.getAndDecrement() > 0 ? List.of("Versio")
                    : List.of("Version", "Execute command : Version", "PHY valid CLI version : v1.8.0", "[End]");
            // Each line is delivered with a trailing carriage return.
            answer.forEach(line -> device.sendCliResp(new CliResp(line + "\r")));
            return OpStatus.SUCCESS;
        }
    }

    @Test
    void versionHandshakeIsRetriedSixTimesOnEachOpen() throws Exception {
        WrongVersionAnswers link = new WrongVersionAnswers();
        // Replaces the link of the DUT plugin's device for this test only.
        dutPlugin.getDevice().setTestProtocol(link);
        try {
            // Two wrong answers are absorbed by retries, so the open succeeds.
            link.wrongAnswers.set(2);
            open(DUT, DUT_PORT, "DUT");
            sendOk(DUT, "CLOSE_COM_PORT", DUT_PORT);
            // the earlier retries do not count against a later open
            link.wrongAnswers.set(6);
            open(DUT, DUT_PORT, "DUT");
            sendOk(DUT, "CLOSE_COM_PORT", DUT_PORT);

            // Seven wrong answers outlast the first try and six retries, so the open is refused
            // with the version error.
            link.wrongAnswers.set(7);
            DTCommand open = send(DUT, "OPEN_COM_PORT", DUT_PORT, "RF_Mode", "MODE_802154", "Device_Role", "DUT");
            assertEquals("ERROR", open.getResult());
            assertEquals("Version information is not correct", open.getError());
        } finally {
            // Runs even when an assertion fails, so later tests do not talk through this link.
            dutPlugin.getDevice().setTestProtocol(null);
        }
    }
}
