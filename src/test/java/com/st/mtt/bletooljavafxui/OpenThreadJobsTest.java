/*
 * Runs the OpenThread mode of RfStage end to end, with one window and three boards opened once for
 * the whole class and driven through RfFx on the JavaFX thread. The tests run in the order of
 * their @Order numbers. Each one connects the DUT through the port combo and the open button,
 * works one part of the mode (console, command browser, script recorder, PAN id and channel
 * settings, explorer), then waits on model properties or control texts before asserting. After
 * each test the DUT port is closed and any WARNING window hidden, so every test starts with the
 * port closed. The last test writes commands straight to the other two boards over their serial
 * ports, so that a network exists before the DUT joins it.
 */
package com.st.mtt.bletooljavafxui;

import static com.st.mtt.bletooljavafxui.RfFx.fire;
import static com.st.mtt.bletooljavafxui.RfFx.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.StandInBoards;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OpenThread jobs, through the main window and the mode's tabs, against three stand-in thread
 * boards: the DUT and two boards that a second program sets up to form a network with it. The PAN
 * id test needs the DUT's PAN id never set, so it runs before the explorer test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpenThreadJobsTest {

    /**
     * Port names given by boards.port for indexes 0, 1 and 2, in the order of the kinds passed to
     * StandInBoards. Only dut is opened by the tool; leader and child are opened only through
     * board().
     */
    private static String dut;
    private static String leader;
    private static String child;

    /**
     * The real user.home, saved so it can be restored once all tests have run.
     */
    private static String userHome;
    /**
     * Shared by every test; they are created in startBoardsAndTool and released in
     * stopToolAndBoards.
     */
    private static StandInBoards boards;
    private static RfStage app;
    private static Stage stage;

    /**
     * A fresh folder for each test; the script test keeps its script and verdict files in it.
     */
    @TempDir
    Path dir;

    /**
     * The FX toolkit must be up before any stage is built. user.home is switched before RfStage
     * starts, so the tool sees an empty home and no remembered mode.
     */
    @BeforeAll
    static void startBoardsAndTool() throws Exception {
        RfFx.start();
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("rfhome").toString());
        // Ports 0, 1 and 2 follow the order of the three "thread" arguments.
        boards = new StandInBoards(0, "thread", "thread", "thread");
        dut = boards.port(0);
        leader = boards.port(1);
        child = boards.port(2);
        RfFx.call(() -> {
            // transitionPropty is static and so shared with other test classes in the JVM;
            // resetting it to INIT gives the new RfStage its initial state.
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
            app = new RfStage();
            stage = new Stage();
            app.start(stage);
            ((Button) stage.getScene().lookup("#startThreadBtn")).fire();
            return null;
        });
    }

    @AfterAll
    static void stopToolAndBoards() throws Exception {
        // Stop and hide on the FX thread, then put the static transition back to INIT for test
        // classes that run later.
        RfFx.run(() -> {
            app.stop();
            stage.hide();
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
        });
        // The boards are closed only after the tool has stopped using the port.
        boards.close();
        System.setProperty("user.home", userHome);
    }

    /**
     * openBtn toggles the port, so firing it while the DUT is open closes it. The wait lasts until
     * the model reports the port closed and the port list is empty, so the next connectDut starts
     * from a closed port.
     */
    @AfterEach
    void closePortAndPopups() throws Exception {
        if (RfStage.model.isDutOpenned()) {
            RfFx.run(() -> fire("openBtn"));
            RfFx.waitFor(() -> !RfStage.model.isDutOpenned() && ModelFx.comPortsPropty.get().isEmpty());
        }
        // Hides WARNING windows left by a test, so windowTexts in later tests sees only new
        // warnings.
        RfFx.run(() -> RfFx.close("WARNING"));
    }

    /**
     * Sets the text directly, with no key events; only listeners on the text property react.
     */
    private static void type(String id, String text) {
        ((TextInputControl) RfFx.node(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static ListView<String> list(String id) {
        return (ListView<String>) RfFx.node(id);
    }

    /**
     * Clicking the combo makes the tool list the ports. The wait lasts until the DUT's port
     * appears among the items.
     */
    @SuppressWarnings("unchecked")
    private static void connectDut() throws Exception {
        RfFx.run(() -> RfFx.click(RfFx.node("comPortsCombo")));
        // the list asked for replaces the "-" set meanwhile
        RfFx.waitFor(() -> !"-".equals(ModelFx.comPortsPropty.get())
                && ((ComboBox<?>) RfFx.node("comPortsCombo")).getItems().contains(dut));
        // The selection is cleared first, so that choosing the same port as a previous test still
        // registers as a change.
        RfFx.run(() -> {
            ((ComboBox<String>) RfFx.node("comPortsCombo")).getSelectionModel().clearSelection();
            ((ComboBox<String>) RfFx.node("comPortsCombo")).getSelectionModel().select(dut);
        });
        // The open button is enabled only once a port is selected.
        RfFx.waitFor(() -> !RfFx.node("openBtn").isDisabled());
        RfFx.run(() -> fire("openBtn"));
        // A visible board revision and a filled command list show that the tool finished its first
        // exchange with the board.
        RfFx.waitFor(() -> RfFx.node("boardRev").isVisible() && !list("cmdListView").getItems().isEmpty());
    }

    /** Types a line in the console and waits for its end, Done or Error. */
    private static String console(String line) throws Exception {
        // The counter is read before sending, so the wait below ends only once this line has
        // finished, however high the counter already was.
        int done = ModelFx.cmdLineExecutedPropty.get();
        RfFx.run(() -> {
            type("cmdLineField", line);
            fire("sendLineBtn");
        });
        RfFx.waitFor(() -> ModelFx.cmdLineExecutedPropty.get() > done);
        // Read on the FX thread; the label holds "Done" or "Error" for the line just ended.
        return RfFx.call(() -> text("cmdStatusLabel"));
    }

    /** A command line typed on another board by a second program, which reads the answer. */
    private static void board(String port, String line) {
        // Port names are device names under /dev. If the port does not open, the assertion throws
        // before the try, so there is nothing to close.
        SerialPort serial = SerialPort.getCommPort("/dev/" + port);
        assertTrue(serial.openPort());
        try {
            // With a semi-blocking read, readBytes returns as soon as bytes arrive, or 0 after 200
            // ms with no data.
            serial.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 200, 0);
            // Each command ends with CR LF, in ASCII.
            byte[] command = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
            serial.writeBytes(command, command.length);
            byte[] answer = new byte[4096];
            // Reading until 200 ms pass with no data drains the whole answer, so each command has
            // finished before the next one is sent.
            while (serial.readBytes(answer, answer.length) > 0) {
                // until the board is quiet
            }
        } finally {
            // The port is released even when writing or reading throws.
            serial.closePort();
        }
    }

    @Test
    @Order(1)
    void consoleSendsLinesAndShowsTheAnswersAndTheirState() throws Exception {
        connectDut();
        assertEquals("Done", console("state"));
        // The answer to state comes first, then Done, each on its own line.
        assertTrue(RfFx.call(() -> text("consoleArea")).contains("disabled\nDone\n"));
        // An unknown command ends in Error, and the console shows the error number and its name.
        assertEquals("Error", console("unknowncommand"));
        assertTrue(RfFx.call(() -> text("consoleArea")).contains("Error 35: InvalidCommand"));
    }

    @Test
    @Order(2)
    void browserShowsCommandsAndParametersAndSendsTheLineBuilt() throws Exception {
        connectDut();
        // The browser first lists the top-level commands.
        assertTrue(RfFx.call(() -> list("cmdListView").getItems().containsAll(List.of("channel", "ifconfig", "panid"))));
        // a group of sub-commands
        RfFx.run(() -> {
            // Select first, then click: the click on the list opens whichever item is selected.
            list("cmdListView").getSelectionModel().select("ifconfig");
            RfFx.click(list("cmdListView"));
        });
        // ifconfig opens a list holding only its two sub-commands, and the info label shows its
        // help text.
        RfFx.waitFor(() -> list("cmdListView").getItems().equals(List.of("down", "up")));
        assertEquals("State of the IPv6 interface: up or down", RfFx.call(() -> text("cmdInfoLabel")));
        // Back returns to the top-level commands.
        RfFx.run(() -> fire("cmdBackBtn"));
        RfFx.waitFor(() -> list("cmdListView").getItems().contains("channel"));

        // a command with a parameter, shown with its value
        RfFx.run(() -> {
            list("cmdListView").getSelectionModel().select("channel");
            RfFx.click(list("cmdListView"));
        });
        // Choosing channel builds a text field for its parameter, with a label named after it.
        RfFx.waitFor(() -> RfFx.node("paramGrid").lookup(".text-field") != null);
        assertTrue(RfFx.call(() -> RfFx.node("paramGrid").lookupAll(".label").stream()
                .anyMatch(label -> "channel".equals(((Labeled) label).getText()))));
        // The counter is read before sending, as in console().
        int done = ModelFx.cmdLineExecutedPropty.get();
        RfFx.run(() -> {
            ((TextField) RfFx.node("paramGrid").lookup(".text-field")).setText("15");
            fire("sendCmdBtn");
        });
        RfFx.waitFor(() -> ModelFx.cmdLineExecutedPropty.get() > done);
        assertEquals("Done", RfFx.call(() -> text("cmdStatusLabel")));
        assertTrue(RfFx.call(() -> text("consoleArea")).contains("channel 15"));
        // the value typed is the parameter's current value
        RfFx.waitFor(() -> "15".equals(((TextField) RfFx.node("paramGrid").lookup(".text-field")).getText()));
        console("channel");
        // endsWith checks that this query and its answer, 15, are the last output in the console.
        assertTrue(RfFx.call(() -> text("consoleArea")).endsWith("channel\n15\nDone\n"));
    }

    @Test
    @Order(3)
    void scriptIsRecordedThenRunLineByLineAndItsVerdictSaved() throws Exception {
        connectDut();
        Path script = dir.resolve("script.txt");
        RfFx.run(() -> {
            // The first firing starts recording to the path in the field; the second firing stops
            // it.
            type("scriptPathField", script.toString());
            fire("recordScriptBtn");
        });
        console("ifconfig up");
        console("state");
        RfFx.run(() -> fire("recordScriptBtn"));
        List<String> recorded = Files.readAllLines(script);
        assertEquals(List.of("Send(ifconfig up)", "Send(state)"), recorded.subList(1, 3));

        // APPEND keeps the recorded lines, so the run executes them too, followed by a pause, a
        // send, a comment line and another send.
        Files.write(script, List.of("Wait(50)", "Send(ifconfig down)", "# the interface is down", "Send(state)"),
                java.nio.file.StandardOpenOption.APPEND);
        int done = ModelFx.cmdLineExecutedPropty.get();
        RfFx.run(() -> {
            ((ButtonBase) RfFx.node("saveVerdictCB")).fire();
            fire("runScriptBtn");
        });
        // waitFor already runs its condition on the FX thread, so text() can be called directly.
        RfFx.waitFor(() -> "PASS".equals(text("verdictLabel")));
        // The run must raise the executed-line counter by exactly four, not only end in PASS.
        assertEquals(done + 4, ModelFx.cmdLineExecutedPropty.get());
        // The button's label returns to RUN SCRIPT once the run is over.
        assertEquals("RUN SCRIPT", RfFx.call(() -> text("runScriptBtn")));
        List<String> verdict = Files.readAllLines(dir.resolve("script_verdict.txt"));
        assertTrue(verdict.contains("Send(ifconfig down)"));
        // The verdict file lists the lines run and ends with the verdict.
        assertEquals("Verdict: PASS", verdict.get(verdict.size() - 1));
    }

    @Test
    @Order(4)
    void panidAndChannelAreSetTheChannelNeedingAPanidAndExploringNeedingANetwork() throws Exception {
        // Relies on @Order: the DUT's PAN id has not yet been set by any earlier test.
        connectDut();
        RfFx.run(() -> {
            ((TabPane) RfFx.node("otTabPane")).getSelectionModel().select(2);
            type("channelField", "20");
            fire("channelBtn");
        });
        // The channel is refused while no PAN id is set; a WARNING window says so and the field is
        // cleared.
        RfFx.waitFor(() -> RfFx.windowTexts("WARNING").contains("Panid has to be configured first"));
        assertEquals("", RfFx.call(() -> text("channelField")));
        // in no network yet: nothing to explore, and the exploration is given up
        RfFx.run(() -> fire("exploreButton"));
        RfFx.waitFor(() -> RfFx.windowTexts("WARNING").stream().anyMatch(text -> text.startsWith("Device not connected")));
        // The button's label returns to EXPLORE once the exploration is given up.
        RfFx.waitFor(() -> "EXPLORE".equals(text("exploreButton")));

        RfFx.run(() -> {
            type("panidField", "0x1111");
            fire("panidBtn");
        });
        // The label shows the value only once the board has accepted it.
        RfFx.waitFor(() -> "0x1111".equals(text("panidLabel")));
        RfFx.run(() -> {
            type("channelField", "20");
            fire("channelBtn");
        });
        RfFx.waitFor(() -> "20".equals(text("channelLabel")));
        // alone on that PAN id and channel, the board leads its own network
        console("state");
        assertTrue(RfFx.call(() -> text("consoleArea")).endsWith("state\nleader\nDone\n"));
    }

    @Test
    @Order(5)
    void explorationDrawsRoutersChildrenAndLinks() throws Exception {
        // The leader gets the PAN id and channel that the DUT will use, and it starts first so it
        // forms the network.
        for (String line : List.of("panid 0x2222", "channel 21", "ifconfig up", "thread start")) {
            board(leader, line);
        }
        // With router eligibility disabled, this board can join only as a child.
        for (String line : List.of("routereligible disable", "panid 0x2222", "channel 21", "ifconfig up", "thread start")) {
            board(child, line);
        }
        // The DUT connects only after both boards have been set up.
        connectDut();
        RfFx.run(() -> {
            ((TabPane) RfFx.node("otTabPane")).getSelectionModel().select(2);
            type("panidField", "0x2222");
            fire("panidBtn");
        });
        RfFx.waitFor(() -> "0x2222".equals(text("panidLabel")));
        RfFx.run(() -> {
            type("channelField", "21");
            fire("channelBtn");
        });
        RfFx.waitFor(() -> "21".equals(text("channelLabel")));
        RfFx.run(() -> fire("exploreButton"));
        // The wait lasts until the explorer has drawn the leader.
        RfFx.waitFor(() -> RfFx.node("networkPane").lookup(".leader") != null);
        assertEquals("EXPLORE", RfFx.call(() -> text("exploreButton")));
        // The pane is fetched on the FX thread; the lookups below read the scene after the
        // exploration has ended.
        Node network = RfFx.call(() -> RfFx.node("networkPane"));
        // Expected: one leader, one child, the DUT as a router, and two links.
        assertEquals(1, network.lookupAll(".leader").size());
        assertEquals(1, network.lookupAll(".child").size());
        // the DUT joined as a router
        Node router = network.lookup(".router");
        // The "connected" style class marks the node of the board the tool has open, here the DUT.
        assertTrue(router.getStyleClass().contains("connected"));
        assertEquals(2, network.lookupAll(".link").size());
        // Every link-quality label must read 3/3.
        assertTrue(network.lookupAll(".link-quality").stream().allMatch(label -> "3/3".equals(((Labeled) label).getText())));
    }
}
