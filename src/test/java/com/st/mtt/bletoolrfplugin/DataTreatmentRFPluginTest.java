/*
 * Starts a python board process serving three ble ports, builds the "BLE_PI" plugin inside a
 * DataTreatmentManager running on its own thread, and opens one clone of every available data
 * stream. Each clone's sent events are copied into a blocking queue kept per stream id. Tests send
 * cloned commands with give, send and sendOk, which wait on a queue fed by the command's event
 * listener, and read stream updates with next. Board, manager and stream queues are shared by all
 * tests, so each test's opened ports are reset and closed afterwards and every queue is cleared.
 */
package com.st.mtt.bletoolrfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules of the BLE plugin under its jobs (the jobs are tested through the Controller), run as the
 * Controller runs them: clones of the manager's commands for the plugin "BLE_PI", against ble
 * boards of the stand-in board process (one air).
 */
class DataTreatmentRFPluginTest {

    /**
     * Each name goes to the board as a "ble:/dev/" argument and to the plugin as the COM PORT
     * value; a third port is needed so that a third open can be refused.
     */
    private static final String DUT_PORT = "ttyACM51";
    private static final String TESTER_PORT = "ttyACM52";
    private static final String THIRD_PORT = "ttyACM53";

    /**
     * Its first stdout line must start with "ready" before any port is opened.
     */
    private static Process board;
    private static DataTreatmentManager manager;
    private static DataTreatmentRFPlugin plugin;
    /**
     * Filled once in startBoardsAndManager and only read afterwards; each queue holds one item id
     * to string value map per sent event of that stream.
     */
    private static final Map<String, BlockingQueue<Map<String, String>>> streams = new HashMap<>();
    /**
     * An instance field, so it starts empty for every test; it lists only ports whose open
     * succeeded, and closePorts resets exactly those.
     */
    private final List<String> opened = new ArrayList<>();

    @BeforeAll
    static void startBoardsAndManager() throws Exception {
        // stderr is inherited so the board's errors show in the test output, while stdout stays
        // readable for the ready line.
        board = new ProcessBuilder("python3", "stubs/board.py", "ble:/dev/" + DUT_PORT, "ble:/dev/" + TESTER_PORT,
                "ble:/dev/" + THIRD_PORT)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the board writes its first line; null means the process ended without
        // writing one.
        String ready = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "board not ready: " + ready);

        plugin = new DataTreatmentRFPlugin("BLE_PI");
        manager = new DataTreatmentManager(plugin);
        // The manager works on its own thread, so command results and stream events arrive
        // asynchronously and are awaited with poll timeouts.
        new Thread(manager, "DTManager").start();
        // as Controller.storeDataStream: one opened clone per stream, heard on its sent event
        for (DTDataStream available : manager.dtGetAvailableDataStreams()) {
            // Listeners go on the clone, which is the object opened in the manager; the available
            // stream itself gets none.
            DTDataStream clone = available.clone();
            BlockingQueue<Map<String, String>> updates = new LinkedBlockingQueue<>();
            // The cast picks the sent-event listener. Values are copied into a fresh map at event
            // time, because the clone's values are overwritten by later updates.
            clone.addDataStreamListener((DTDataStreamItemSentListener) e -> {
                DTDataStream ds = (DTDataStream) e.getSource();
                Map<String, String> values = new HashMap<>();
                for (String item : ds.listItemIds()) {
                    values.put(item, ds.getStringValue(item));
                }
                updates.add(values);
            });
            manager.dtOpenDataStream(clone);
            // The clone keeps the available stream's id, so tests look queues up by names such as
            // "ACI_LOGS".
            streams.put(clone.getId(), updates);
        }
    }

    @AfterAll
    static void stopBoardsAndManager() throws Exception {
        // Stops the manager thread first, then kills the board and waits at most 5 seconds for it
        // to exit.
        manager.terminate();
        board.destroy();
        board.waitFor(5, TimeUnit.SECONDS);
    }

    /** Resets the boards opened by the test (no test left running on the air), then closes them. */
    @AfterEach
    void closePorts() throws Exception {
        for (String port : opened) {
            // HCI_RESET before closing stops a tone or RX test still running on that board. send
            // only asserts that a result came within 10 seconds, not that it succeeded.
            send("HCI_RESET", port);
            send("CLOSE_COM_PORT", port);
        }
        // Also drops the updates caused by the resets above, so the next test's next() sees only
        // its own.
        streams.values().forEach(BlockingQueue::clear);
    }

    /** Gives a clone of the command (COM PORT, then name/value pairs); done gets it at its end. */
    private static DTCommand give(BlockingQueue<DTCommand> done, String id, String port, String... params) {
        // An unknown id fails at once with NoSuchElementException; the clone leaves the manager's
        // command unchanged for later tests.
        DTCommand cmd = manager.dtGetAvailableCommands().stream().filter(c -> c.getId().equals(id)).findFirst()
                .orElseThrow().clone();
        cmd.updateParameterValue("COM PORT", port);
        // params are read as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            cmd.updateParameterValue(params[i], params[i + 1]);
        }
        // The listener fires when the command ends, with either a result or an error.
        cmd.addCommandEventListener(e -> done.add((DTCommand) e.getSource()));
        // Returns without waiting; the caller polls done.
        manager.dtSendCommand(cmd);
        return cmd;
    }

    /** Sends a clone of the command (COM PORT, then name/value pairs) and waits for its end. */
    private static DTCommand send(String id, String port, String... params) throws Exception {
        BlockingQueue<DTCommand> done = new LinkedBlockingQueue<>();
        DTCommand cmd = give(done, id, port, params);
        // A command that never ends fails the test after 10 seconds; success is left to the caller
        // to check.
        assertNotNull(done.poll(10, TimeUnit.SECONDS), id + " got no result");
        return cmd;
    }

    private static String sendOk(String id, String port, String... params) throws Exception {
        DTCommand cmd = send(id, port, params);
        // A null error means success; the result is then text such as "OK" or an RSSI value.
        assertEquals(null, cmd.getError(), id + " failed");
        return cmd.getResult();
    }

    private void open(String port, String role) throws Exception {
        // The port is recorded only after the assertion passes, so a failed open leaves nothing
        // for closePorts.
        assertEquals("OK", sendOk("OPEN_COM_PORT", port, "RF_Mode", "MODE_BLE", "Device_Role", role));
        opened.add(port);
    }

    private static Map<String, String> next(String stream, Predicate<Map<String, String>> wanted) throws Exception {
        // Updates not matching wanted are discarded. Each poll waits up to 10 seconds, so the wait
        // ends only on a match or on a 10-second gap.
        while (true) {
            Map<String, String> values = streams.get(stream).poll(10, TimeUnit.SECONDS);
            assertNotNull(values, "no awaited update of " + stream);
            if (wanted.test(values)) {
                return values;
            }
        }
    }

    /** The items P<i>_<name> of one ACI_LOGS update, as name -> value by parameter name. */
    private static Map<String, String> logValues(Map<String, String> log) {
        Map<String, String> values = new HashMap<>();
        // Stops at the first index with no P<i>_Parameter item; for example P0_Parameter "Length"
        // with P0_Value "0x03" gives Length -> 0x03.
        for (int i = 0; log.containsKey("P" + i + "_Parameter"); i++) {
            values.put(log.get("P" + i + "_Parameter"), log.get("P" + i + "_Value"));
        }
        return values;
    }

    @Test
    void aThirdDeviceIsRefused() throws Exception {
        open(DUT_PORT, "DUT");
        open(TESTER_PORT, "TESTER");
        // Uses send, not open, so the refused port is not recorded and never reset; the refusal
        // comes back as result "ERROR" with the named error constant.
        DTCommand third = send("OPEN_COM_PORT", THIRD_PORT, "RF_Mode", "MODE_BLE", "Device_Role", "DUT");
        assertEquals("ERROR", third.getResult());
        assertEquals(ConstantsDef.CMD_ERROR_OPEN_PORT_COM_NO_MORE_ACI_AVAILABLE, third.getError());
    }

    @Test
    void theRssiFollowsTheToneOfTheTester() throws Exception {
        open(DUT_PORT, "DUT");
        open(TESTER_PORT, "TESTER");
        assertEquals("OK", sendOk("START_RX_RSSI", DUT_PORT, "RX_Channel", "a"));
        // Noise is read after RX starts and before any tone is on the air.
        int noise = Integer.parseInt(sendOk("GET_RSSI", DUT_PORT));
        assertEquals("OK", sendOk("START_TONE", TESTER_PORT, "PA_LEVEL", "1f", "CHANNEL_ID", "a"));
        int tone = Integer.parseInt(sendOk("GET_RSSI", DUT_PORT));
        // The tone must raise the RSSI by more than 30 and still be negative.
        assertTrue(tone > noise + 30 && tone < 0, noise + " then " + tone);
        assertEquals("OK", sendOk("STOP_TONE", TESTER_PORT));
        // Once the tone stops, the RSSI must go back to exactly the noise value.
        assertEquals(noise, Integer.parseInt(sendOk("GET_RSSI", DUT_PORT)));
        assertEquals("OK", sendOk("STOP_RX_RSSI", DUT_PORT));
    }

    @Test
    void commandsGivenWhileOneIsInProgressRunInTurn() throws Exception {
        open(DUT_PORT, "DUT");
        open(TESTER_PORT, "TESTER");
        BlockingQueue<DTCommand> done = new LinkedBlockingQueue<>();
        // Three commands are given without waiting. done receives them as they end, and the loop
        // expects them in the order given with no error.
        give(done, "START_TONE", DUT_PORT, "PA_LEVEL", "1f", "CHANNEL_ID", "a");
        give(done, "STOP_TONE", DUT_PORT);
        give(done, "START_TONE", DUT_PORT, "PA_LEVEL", "1f", "CHANNEL_ID", "14");
        for (String id : List.of("START_TONE", "STOP_TONE", "START_TONE")) {
            DTCommand cmd = done.poll(10, TimeUnit.SECONDS);
            assertEquals(id, cmd.getId());
            assertEquals(null, cmd.getError(), id);
        }
        // the tone is on the channel of the last command: the tester hears it there
        sendOk("START_RX_RSSI", TESTER_PORT, "RX_Channel", "14");
        // Only the last START_TONE, on channel "14", can leave a tone that the tester hears above
        // -60 on that channel.
        assertTrue(Integer.parseInt(sendOk("GET_RSSI", TESTER_PORT)) > -60);
    }

    @Test
    void checksListsAndLengthsOfValues() throws Exception {
        // ACI_HAL_WRITE_CONFIG_DATA: Offset (picklist), Length, Value (variable size)
        String[][] cases = { { "0x08;0x02;0x0102", null }, { "0x09;0x02;0x0102", "Bad parameter" },
                { "0x08;0x03;0x0102", "Bad parameter" }, { "0x08;0x02;0xZZ", "Bad parameter" },
                { "0x08;0x02", "Bad parameter" } };
        // after the fields of the packet header
        String header = "0x01;0xFC0C;0x01;";
        for (String[] c : cases) {
            // Each case is the parameters after the header and the expected error, null for a
            // valid one; the port is empty because the check is run without an opened device.
            DTCommand check = send("CHECK_ACICMD_DETAILS", "", "ACI_CMD_NAME", "ACI_HAL_WRITE_CONFIG_DATA",
                    "ACI_CMD_PARAMS", header + c[0]);
            // The case text is the assertion message, so a failure names the row.
            assertEquals(c[1], check.getError(), c[0]);
        }
    }

    @Test
    void sendsAnAciCommandAndLogsItsDecodedAnswer() throws Exception {
        open(DUT_PORT, "DUT");
        sendOk("GET_VERSIONS", DUT_PORT);
        // Drops the log entries of GET_VERSIONS so that the next two updates come from ACI_CMD.
        streams.get("ACI_LOGS").clear();
        // the length (0x00 given) is adjusted to the 3 bytes of the value
        assertEquals("OK", sendOk("ACI_CMD", DUT_PORT, "ACI_CMD_NAME", "ACI_HAL_WRITE_CONFIG_DATA",
                "ACI_CMD_PARAMS", " ; ; ;0x08;0x00;0x010203", "ACI_CMD_ADJUST_PARAMS", "true"));
        // The first ACI_LOGS update is the command as sent; the second is the decoded answer.
        Map<String, String> sent = next("ACI_LOGS", v -> true);
        assertEquals("ACI_HAL_WRITE_CONFIG_DATA", sent.get("Type"));
        // The expected raw frame carries 03 where this command's length goes, not the 00 given.
        assertEquals("0x010CFC050803010203", sent.get("Raw"));
        assertEquals("0x03", logValues(sent).get("Length"));
        // The answer must be a Command Complete for opcode 0xFC0C, the same opcode as in the
        // header of checksListsAndLengthsOfValues, with status 0x00.
        Map<String, String> answer = next("ACI_LOGS", v -> true);
        assertEquals("Command Complete", answer.get("Type"));
        assertEquals("0xFC0C", logValues(answer).get("Command_Opcode"));
        assertEquals("0x00", logValues(answer).get("Status"));

        // not adjusted: the length is sent as given
        sendOk("ACI_CMD", DUT_PORT, "ACI_CMD_NAME", "ACI_HAL_WRITE_CONFIG_DATA", "ACI_CMD_PARAMS", " ; ; ;0x08;0x02;0x010203",
                "ACI_CMD_ADJUST_PARAMS", "false");
        // The two expected raw frames differ only in that byte, 03 against 02. The predicate skips
        // any entry of another type, such as the answer.
        assertEquals("0x010CFC050802010203",
                next("ACI_LOGS", v -> "ACI_HAL_WRITE_CONFIG_DATA".equals(v.get("Type"))).get("Raw"));
    }

    @Test
    void theCommandListDependsOnTheStackVersion() throws Exception {
        // Calls the plugin directly, not through the manager, with "X" as the port; each call
        // gives one AVAILABLE_ACICMDS update whose names are joined with ";".
        plugin.dtFeedAvailAciCmdsDataStream("X", Version.BLE_STACK_V1);
        List<String> v1 = Arrays.asList(next("AVAILABLE_ACICMDS", v -> true).get("ACI commands name").split(";"));
        plugin.dtFeedAvailAciCmdsDataStream("X", Version.BLE_STACK_V3);
        List<String> v3 = Arrays.asList(next("AVAILABLE_ACICMDS", v -> true).get("ACI commands name").split(";"));
        // One name only in the first list, one only in the second, and HCI_RESET in both, so the
        // list follows the version given.
        assertTrue(v1.contains("ACI_HAL_DEVICE_STANDBY") && !v3.contains("ACI_HAL_DEVICE_STANDBY"), v1 + " / " + v3);
        assertTrue(v3.contains("HCI_LE_ENHANCED_RECEIVER_TEST") && !v1.contains("HCI_LE_ENHANCED_RECEIVER_TEST"));
        assertTrue(v1.contains("HCI_RESET") && v3.contains("HCI_RESET"));
    }

}
