/*
 * Runs a thread plugin through a DataTreatmentManager against an external Python board process
 * serving four thread boards. It checks command lists, parameter values and their saving to a
 * backup XML, and the network explorer. Setup points the BackupPath system property at a JUnit
 * temporary folder before the plugin is created, then opens one cloned stream per available
 * stream, each queueing value snapshots by stream id. send blocks until the command event fires;
 * sendOk also requires no error and returns the result, which for EXPLORER is JSON. CLI output
 * arrives as CMD_LINE updates, read by cliLines until a Done or Error line, and each test ends by
 * closing the port and emptying all queues.
 */
package com.st.mtt.rfthreadplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;
import com.st.mtt.rfthreadplugin.explorer.Network;
import com.st.mtt.rfthreadplugin.explorer.Router;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the OpenThread plugin under its jobs (the jobs are tested through the Controller), run
 * as the Controller runs them: clones of the manager's commands to the
 * "THREAD_PI" plugin, which drives one of four thread boards of the stand-in board process at a
 * time. Board 81 never joins a network; boards 82-84 form one in the explorer test.
 */
class DataTreatmentThreadPluginTest {

    private static final String[] PORTS = {"ttyACM81", "ttyACM82", "ttyACM83", "ttyACM84"};

    /**
     * One folder for the whole class, so a value saved in one test is seen by later ones; the XML
     * test puts the file back when it ends.
     */
    @TempDir
    static Path backupDir;

    private static Process board;
    private static DataTreatmentManager manager;
    private static final Map<String, BlockingQueue<Map<String, String>>> streams = new HashMap<>();

    @BeforeAll
    static void startBoardsAndManager() throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/board.py"));
        for (String port : PORTS) {
            command.add("thread:/dev/" + port);
        }
        board = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "board not ready: " + ready);
        // Set before the plugin is created; values saved on close end up in openthreadapi.xml in
        // this folder.
        System.setProperty("BackupPath", backupDir.toString());

        manager = new DataTreatmentManager(new DataTreatmentThreadPlugin("THREAD_PI"));
        new Thread(manager, "DTManager").start();
        // as Controller.storeDataStream: one opened clone per stream
        for (DTDataStream available : manager.dtGetAvailableDataStreams()) {
            DTDataStream clone = available.clone();
            BlockingQueue<Map<String, String>> updates = new LinkedBlockingQueue<>();
            clone.addDataStreamListener((DTDataStreamItemSentListener) e -> {
                DTDataStream ds = (DTDataStream) e.getSource();
                Map<String, String> values = new HashMap<>();
                for (String item : ds.listItemIds()) {
                    values.put(item, ds.getStringValue(item));
                }
                updates.add(values);
            });
            manager.dtOpenDataStream(clone);
            streams.put(clone.getId(), updates);
        }
    }

    @AfterAll
    static void stopBoardsAndManager() throws Exception {
        manager.terminate();
        board.destroy();
        board.waitFor(5, TimeUnit.SECONDS);
        // Cleared so the property does not outlive this class.
        System.clearProperty("BackupPath");
    }

    @AfterEach
    void closePort() throws Exception {
        // Sent with an empty COM PORT and the result unchecked, so a test that left no port open
        // does not fail here.
        send("CLOSE_COM_PORT", "");
        streams.values().forEach(BlockingQueue::clear);
    }

    /** Sends a clone of the command (COM PORT, then name/value pairs) and waits for its end. */
    private static DTCommand send(String id, String port, String... params) throws Exception {
        DTCommand cmd = manager.dtGetAvailableCommands().stream().filter(c -> c.getId().equals(id)).findFirst()
                .orElseThrow().clone();
        cmd.updateParameterValue("COM PORT", port);
        for (int i = 0; i < params.length; i += 2) {
            cmd.updateParameterValue(params[i], params[i + 1]);
        }
        BlockingQueue<DTCommand> done = new LinkedBlockingQueue<>();
        cmd.addCommandEventListener(e -> done.add((DTCommand) e.getSource()));
        manager.dtSendCommand(cmd);
        assertNotNull(done.poll(10, TimeUnit.SECONDS), id + " got no result");
        return cmd;
    }

    private static String sendOk(String id, String port, String... params) throws Exception {
        DTCommand cmd = send(id, port, params);
        // A command passes when it has no error; its result text is returned, "OK" for most
        // commands and JSON for EXPLORER.
        assertNull(cmd.getError(), id + " failed");
        return cmd.getResult();
    }

    private static void open(String port) throws Exception {
        // The result must also be "OK", not just free of errors.
        assertEquals("OK", sendOk("OPEN_COM_PORT", port, "RF_Mode", "MODE_THREAD", "Device_Role", "DUT"));
    }

    private static Map<String, String> next(String stream) throws Exception {
        Map<String, String> values = streams.get(stream).poll(10, TimeUnit.SECONDS);
        assertNotNull(values, "no update of " + stream);
        return values;
    }

    /** The CLI lines streamed since the last call, up to the one ending the command. */
    private static List<String> cliLines(String port) throws Exception {
        List<String> lines = new ArrayList<>();
        String line;
        do {
            Map<String, String> values = next("CMD_LINE");
            // Every CLI line must come from the port that was asked.
            assertEquals(port, values.get("CLI COM PORT"));
            line = values.get("CLI LINE");
            lines.add(line);
        } while (!line.equals("Done") && !line.startsWith("Error"));
        return lines;
    }

    /** Sends a command line that the board completes with Done; its output lines, echo left out. */
    private static List<String> cmdLine(String port, String line) throws Exception {
        assertEquals("OK", sendOk("SEND_CMD_LINE", port, "Command_Line", line));
        List<String> lines = cliLines(port);
        // Drops the first line, the echo, and the last, Done, so a command with no output gives an
        // empty list, as "channel 12" does.
        return lines.subList(1, lines.size() - 1);
    }

    @Test
    void listsSubCommandsAndParametersWithTheValuesLastTyped() throws Exception {
        open(PORTS[0]);
        assertEquals("OK", sendOk("GET_CMD_LIST", PORTS[0], "Thread_Command", ""));
        // With an empty command name the list holds the top-level command names, networkdiagnostic
        // among them.
        assertTrue(next("THREAD_CMD_LIST").containsValue("networkdiagnostic"));
        // the stream holds the items of the last list only: 3 fields and 2 sub-commands
        sendOk("GET_CMD_LIST", PORTS[0], "Thread_Command", "ifconfig");
        assertEquals(Map.of("DSI_THREAD_CMD_NAME", "ifconfig", "DSI_THREAD_CMD_IS_GETTER", "true",
                "DSI_THREAD_CMD_INFO", "State of the IPv6 interface: up or down",
                "DSI_THREAD_SUBCMD_0", "down", "DSI_THREAD_SUBCMD_1", "up"), next("THREAD_CMD_LIST"));
        sendOk("GET_CMD_LIST", PORTS[0], "Thread_Command", "router");
        // The new list replaces the former one; router's first sub-command is list.
        assertEquals("list", next("THREAD_CMD_LIST").get("DSI_THREAD_SUBCMD_0"));

        // Typing a value on the CLI makes it the current value of the parameter.
        assertEquals(List.of(), cmdLine(PORTS[0], "channel 12"));
        sendOk("GET_CMD_PARAM", PORTS[0], "Thread_Command", "channel");
        Map<String, String> param = next("THREAD_CMD_PARAM");
        // Nine items in all for channel; each parameter field ends in _0, the index of its first
        // parameter.
        assertEquals(9, param.size());
        assertEquals("channel", param.get("DSI_THREAD_CMD_PARAM_NAME_0"));
        assertEquals("11", param.get("DSI_THREAD_CMD_PARAM_MIN_0"));
        assertEquals("26", param.get("DSI_THREAD_CMD_PARAM_MAX_0"));
        assertEquals("12", param.get("DSI_THREAD_CMD_PARAM_CURRENT_VALUE_0"));

        // closing saves the values typed; the next session starts from them
        sendOk("CLOSE_COM_PORT", PORTS[0]);
        // The close wrote the typed value into the backup XML.
        assertTrue(Files.readString(backupDir.resolve("openthreadapi.xml")).contains("<PARAM_VALUE>12</PARAM_VALUE>"));
        open(PORTS[0]);
        sendOk("GET_CMD_PARAM", PORTS[0], "Thread_Command", "channel");
        assertEquals("12", next("THREAD_CMD_PARAM").get("DSI_THREAD_CMD_PARAM_CURRENT_VALUE_0"));

        // An unknown command name ends with an error rather than a stream update.
        assertEquals("Command is not correct", send("GET_CMD_PARAM", PORTS[0], "Thread_Command", "nothing").getError());
    }

    @Test
    void aCommandMissingFromTheLocalXmlIsRefusedAndTheBoardTakesTheNextOne() throws Exception {
        Path xml = backupDir.resolve("openthreadapi.xml");
        // Keeps any file left by earlier tests so it can be restored.
        byte[] kept = Files.exists(xml) ? Files.readAllBytes(xml) : null;
        try (InputStream in = getClass().getResourceAsStream("/openthreadapi.xml")) {
            // Writes the bundled XML with the panid command renamed, so PANID_CONFIG has no
            // matching command.
            Files.writeString(xml, new String(in.readAllBytes()).replace("<CMD_NAME>panid</CMD_NAME>", "<CMD_NAME>pan</CMD_NAME>"));
        }
        try {
            open(PORTS[0]);
            assertEquals("Command is not correct", send("PANID_CONFIG", PORTS[0], "New_Panid", "0x1234").getError());
            // The refused command left the board free: the next command line gets its own single
            // output line.
            assertEquals(1, cmdLine(PORTS[0], "state").size());
        } finally {
            // The close comes before the restore, since closing saves values into this same file.
            sendOk("CLOSE_COM_PORT", PORTS[0]);
            if (kept == null) {
                Files.delete(xml);
            } else {
                Files.write(xml, kept);
            }
        }
    }

    @Test
    void exploresTheNetworkOfTheBoard() throws Exception {
        open(PORTS[0]);
        // Board 81 never joined a network, so the explorer refuses.
        assertEquals("Board not connected to a network", send("EXPLORER", PORTS[0]).getError());
        sendOk("CLOSE_COM_PORT", PORTS[0]);

        // boards 82 and 83 become leader and router, board 84 (not router-eligible) a child
        List<String> macs = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            open(PORTS[i]);
            // The first output line of extaddr is the board's extended MAC address, kept in the
            // order 82, 83, 84.
            macs.add(cmdLine(PORTS[i], "extaddr").get(0));
            if (i == 3) {
                cmdLine(PORTS[i], "routereligible disable");
            }
            sendOk("PANID_CONFIG", PORTS[i], "New_Panid", "0x1234");
            sendOk("CHANNEL_CONFIG", PORTS[i], "New_Channel", "15");
            if (i < 3) {
                // Boards 82 and 83 are closed yet stay in the network; only board 84 is left open
                // for the explorer.
                sendOk("CLOSE_COM_PORT", PORTS[i]);
            }
        }
        // Read from board 84 while its port is open; the text is hex.
        String rloc16 = cmdLine(PORTS[3], "rloc16").get(0);

        String explored = sendOk("EXPLORER", PORTS[3]);
        JsonObject network = JsonParser.parseString(explored).getAsJsonObject();
        // the explored board is child 1 of the router whose id is the top 6 bits of its RLOC16
        int parentId = Integer.parseInt(rloc16, 16) >> 10;
        assertEquals(1, network.get("connectedId").getAsInt());
        assertEquals(parentId, network.get("connectedParentId").getAsInt());

        Map<String, JsonObject> routers = new HashMap<>();
        for (JsonElement r : network.getAsJsonArray("routerList")) {
            routers.put(r.getAsJsonObject().get("macExAddr").getAsString(), r.getAsJsonObject());
        }
        // Only the first two boards appear as routers; both key lists are sorted so the order of
        // routerList does not matter.
        assertEquals(macs.subList(0, 2).stream().sorted().toList(), routers.keySet().stream().sorted().toList());
        JsonObject leader = routers.get(macs.get(0));
        JsonObject router = routers.get(macs.get(1));
        // In this JSON, role -1 marks the leader and 0 a router.
        assertEquals(-1, leader.get("role").getAsInt());
        assertEquals(0, router.get("role").getAsInt());
        for (JsonObject r : List.of(leader, router)) {
            JsonObject other = r == leader ? router : leader;
            // Each router has exactly one link, to the other router, with quality 3 both ways.
            assertEquals(1, r.getAsJsonArray("linkList").size());
            JsonObject link = r.getAsJsonArray("linkList").get(0).getAsJsonObject();
            assertEquals(other.get("id").getAsInt(), link.get("idDest").getAsInt());
            assertEquals(other.get("macExAddr").getAsString(), link.get("destMacAddress").getAsString());
            assertEquals(3, link.get("oQuality").getAsInt());
            assertEquals(3, link.get("iQuality").getAsInt());
            int children = r.getAsJsonArray("childList").size();
            // Only the router whose id matches the parent id lists a child, and it lists exactly
            // one.
            assertEquals(r.get("id").getAsInt() == parentId ? 1 : 0, children);
        }
        // as the mesh tab reads it: the child's parent comes back as its id
        Network read = new Gson().fromJson(explored, Network.class);
        Router parent = read.getRouterList().stream().filter(Router::hasChildren).findFirst().orElseThrow();
        // The child's text ends with its parent's id.
        assertTrue(parent.getChList().get(0).toString().endsWith("Parent ID : " + parentId));
    }
}
