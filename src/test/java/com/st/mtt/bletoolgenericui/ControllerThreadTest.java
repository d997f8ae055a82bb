/*
 * Drives the OpenThread features through the Controller calls the GUI makes, and checks each
 * outcome in what the controller posts to a recording GUI model. One board set and one Controller
 * are built once for the class: backups go to a JUnit temp directory, and the controller is put in
 * thread mode on the port boards.port(0) gives. Each test opens that port through open(), and the
 * AfterEach closes it and clears the recording, so tests share the controller but not its recorded
 * output. The anonymous model can also send queued command lines back to the controller, one per
 * executed line, as a running script would.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OpenThread jobs through the Controller methods the GUI calls, against a thread board of the
 * stand-in board process, read from what reaches the GUI model.
 */
class ControllerThreadTest {

    private static String DUT;

    /**
     * Static, so one directory serves the whole class; JUnit fills a static TempDir field before
     * any BeforeAll method runs.
     */
    @TempDir
    static Path backupDir;

    private static StandInBoards boards;
    private static Controller controller;
    /** Lines the GUI sends, one each time it sees the line before executed */
    private static final Queue<String> linesOnDone = new ConcurrentLinkedQueue<>();
    /**
     * Besides recording, setValue can chain lines: the controller's posts arrive here, and when a
     * line has been executed the next queued one is sent from within that same call.
     */
    private static final RecordingModel gui = new RecordingModel() {
        @Override
        public void setValue(enumSetValue id, String value) {
            super.setValue(id, value);
            // Sends only on MDL_SET_CMD_LINE_EXECUTED with lines still queued; otherwise the
            // override only records. Example: with queue [panid, channel], panid goes out after
            // state, channel after panid, and nothing after channel.
            if (id == MDL_SET_CMD_LINE_EXECUTED && !linesOnDone.isEmpty()) {
                controller.sendThreadCommandLine(linesOnDone.poll());
                awaitError();
            }
        }

        /** Lets the line reach the board (or be refused) before the device goes on: up to 0.5 s. */
        private synchronized void awaitError() {
            long end = System.currentTimeMillis() + 500;
            try {
                // Ends as soon as a DUT plug-in timeout is found or the deadline passes, so with
                // no timeout the posting thread is held the full 500 ms.
                while (poll(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT) == null && System.currentTimeMillis() < end) {
                    // wait releases this model's monitor while it sleeps; Math.max keeps the
                    // argument at 1 ms or more, since wait(0) would wait with no time limit.
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it; the method then returns
                // without waiting any longer.
                Thread.currentThread().interrupt();
            }
        }
    };

    @BeforeAll
    static void startBoardAndController() throws Exception {
        boards = new StandInBoards(2, "thread");
        DUT = boards.port(0);
        // Set before the Controller exists, so it is already in place for everything the
        // controller does from init on; stopBoardAndController clears it again.
        System.setProperty("BackupPath", backupDir.toString());

        controller = new Controller();
        controller.init(gui);
        // The model gets thread mode and the DUT port before setMode switches the controller to
        // OPEN_THREAD.
        controller.getModel().setValue(MDL_SET_MODE, "MODE_THREAD");
        controller.getModel().setValue(MDL_SELECT_PORT_COM, DUT);
        controller.setMode(ModelAbstract.ToolMode.OPEN_THREAD);
    }

    @AfterAll
    static void stopBoardAndController() throws Exception {
        // The controller is shut down first, then the boards, and the BackupPath property is
        // cleared last.
        controller.closeDataTreatment();
        boards.close();
        System.clearProperty("BackupPath");
    }

    @AfterEach
    void closePort() throws Exception {
        // Every test opens the port, so each one ends by closing it and waiting for the empty port
        // name; clear then drops what was recorded, so the next test reads only its own values.
        controller.closeComPort(DUT);
        gui.expect(MDL_SET_PORT_COM, "");
        gui.clear();
    }

    private static void open() throws Exception {
        controller.openComPort(DUT, "MODE_THREAD", "DUT");
        // The version line shows that the port is open and the board answered.
        assertEquals("OPENTHREAD/1.3.0; SIMULATION; stand-in board", gui.nextValue(MDL_SET_VERSION));
    }

    @Test
    void scriptOfCommandLinesShowsEachAnswerAndPasses() throws Exception {
        open();
        controller.getModel().setValue(MDL_SET_SCRIPT_STARTED, "ot.txt");
        // The line is announced to the model as the script's next line before it is sent, as a
        // script run does.
        controller.getModel().setValue(MDL_SET_SCRIPT_NEXT_LINE, "state");
        controller.sendThreadCommandLine("state");
        // The first result is the echo of the sent line, checked by its end only; the board's
        // answer and then Done follow, in that order.
        assertTrue(gui.nextValue(MDL_SET_THREAD_CMD_RESULT).endsWith("state"));
        assertEquals("disabled", gui.nextValue(MDL_SET_THREAD_CMD_RESULT));
        assertEquals("Done", gui.nextValue(MDL_SET_THREAD_CMD_RESULT));
        gui.expect(MDL_SET_STAT_OF_OT_COMMAND_LINE, "Done");
        assertEquals("OK", gui.nextValue(MDL_SET_CMD_LINE_EXECUTED));
        controller.getModel().setValue(MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("true", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));
    }

    @Test
    void nextLineSentOnSeeingDoneIsAccepted() throws Exception {
        open();
        // a script run: the next line goes out as soon as the one before is done
        controller.getModel().setValue(MDL_SET_SCRIPT_STARTED, "ot.txt");
        linesOnDone.addAll(List.of("panid", "channel"));
        controller.sendThreadCommandLine("state");
        gui.expect(MDL_SET_THREAD_CMD_RESULT, "> panid");
        gui.expect(MDL_SET_THREAD_CMD_RESULT, "> channel");
        // Three lines ran, state and the two queued ones, so three OK posts are expected.
        for (int done = 0; done < 3; done++) {
            assertEquals("OK", gui.nextValue(MDL_SET_CMD_LINE_EXECUTED));
        }
    }

    @Test
    void commandLineInErrorFailsTheScriptAndTheVerdictIsSaved(@TempDir Path dir) throws Exception {
        open();
        controller.getModel().setValue(MDL_SET_SCRIPT_VERDICT_ENABLED, "true");
        controller.getModel().setValue(MDL_SET_SCRIPT_STARTED, "ot.txt");
        controller.getModel().setValue(MDL_SET_SCRIPT_NEXT_LINE, "thread start");
        // the interface is down: the board refuses to start the thread
        controller.sendThreadCommandLine("thread start");
        gui.expect(MDL_SET_THREAD_CMD_RESULT, "Error 13: InvalidState");
        gui.expect(MDL_SET_STAT_OF_OT_COMMAND_LINE, "Done");
        // The refusal is also posted as an undefined error that carries the port name.
        assertEquals(DUT, gui.nextValue(enumErrId.MDL_ERROR_UNDEFINED));
        controller.getModel().setValue(MDL_SET_SCRIPT_STOPPED, "");
        assertEquals("false", gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));

        Path verdict = dir.resolve("verdict.txt");
        controller.getModel().setValue(MDL_SET_SCRIPT_SAVE_VERDICT, verdict.toString());
        List<String> lines = Files.readAllLines(verdict);
        // subList(1, 4) takes the second to fourth lines and skips the first; the sent line is
        // followed by its answer and its status, each indented by four spaces.
        assertEquals(List.of("Send(thread start)", "    Error 13: InvalidState", "    Status: Error"), lines.subList(1, 4));
        assertEquals("Verdict: FAIL", lines.get(lines.size() - 1));
    }

    @Test
    void listsSubCommandsAndParameters() throws Exception {
        open();
        controller.getOtCmdList("ifconfig");
        // An empty entry comes first. Then come the command's name, whether it has a getter and
        // its help text, then one entry per subcommand, ending with Last command sent.
        assertEquals("", gui.nextValue(MDL_SET_OT_CMD));
        assertEquals("ifconfig", gui.nextValue(MDL_SET_OT_CMD_NAME));
        assertEquals("true", gui.nextValue(MDL_SET_OT_CMD_HAS_GETTER));
        assertEquals("State of the IPv6 interface: up or down", gui.nextValue(MDL_SET_OT_CMD_INFO));
        assertEquals("down", gui.nextValue(MDL_SET_OT_CMD));
        assertEquals("up", gui.nextValue(MDL_SET_OT_CMD));
        assertEquals("Last command sent", gui.nextValue(MDL_SET_OT_CMD));

        controller.getOtCmdParam("channel");
        // Parameters follow the same pattern: an empty name first, then the name, the range 11 to
        // 26 for channel and an empty pick list.
        assertEquals("", gui.nextValue(MDL_SET_OT_PARAM_NAME));
        assertEquals("channel", gui.nextValue(MDL_SET_OT_PARAM_NAME));
        assertEquals("11", gui.nextValue(MDL_SET_OT_PARAM_MIN));
        assertEquals("26", gui.nextValue(MDL_SET_OT_PARAM_MAX));
        assertEquals("", gui.nextValue(MDL_SET_OT_PARAM_PICKLIST));
    }

    @Test
    void setsThePanidAndChannelThenExploresTheNetwork() throws Exception {
        open();
        controller.exploreThreadNetwork(DUT);
        // With no PAN id set, exploring fails and so does setting the channel; both errors carry
        // the DUT port.
        assertEquals(DUT, gui.nextValue(enumErrId.MDL_ERROR_EXPLORER));
        controller.channelConfig(DUT, "20");
        assertEquals(DUT, gui.nextValue(enumErrId.MDL_ERROR_PANID_UNCONFIGURED));

        controller.panidConfig(DUT, "0x2222");
        assertEquals("0x2222", gui.nextValue(MDL_PANID_RESULT));
        controller.channelConfig(DUT, "20");
        assertEquals("20", gui.nextValue(MDL_CHANNEL_RESULT));
        // alone on that PAN id and channel, the board leads its own network
        controller.exploreThreadNetwork(DUT);
        // The explorer result is JSON text, parsed with Gson; routerList must hold one entry,
        // whose role field is read as an int.
        JsonObject network = JsonParser.parseString(gui.nextValue(MDL_EXPLORER_RESULT)).getAsJsonObject();
        assertEquals(1, network.getAsJsonArray("routerList").size());
        assertEquals(-1, network.getAsJsonArray("routerList").get(0).getAsJsonObject().get("role").getAsInt());
    }
}
