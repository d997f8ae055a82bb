/*
 * Drives the IEEE 802.15.4 screens of RfStage end to end against two boards served by
 * StandInBoards: the DUT on port 0 and the tester on port 1. Setup points user.home at a temporary
 * directory, starts the tool and fires the 802.15.4 start button; teardown stops the tool and
 * restores both. Each test connects through a port combo box, opens a test screen with selectTest,
 * acts on controls through RfFx on the FX thread, and waits on texts, ModelFx properties or the
 * transition property. After each test, closePortsAndPopups stops any running test, closes the
 * tester, the DUT and warnings. typeOn talks to a board's port from outside the tool.
 */
package com.st.mtt.bletooljavafxui;

import static com.st.mtt.bletooljavafxui.RfFx.fire;
import static com.st.mtt.bletooljavafxui.RfFx.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.StandInBoards;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IEEE 802.15.4 jobs, through the main window and the mode's screens, against two stand-in
 * boards: the DUT and a tester (which the receiver tests also drive directly as a transmitter).
 */
class Ieee802154JobsTest {

    /**
     * Port names come from the boards in setup. typeOn prefixes them with /dev/ to open them
     * directly.
     */
    private static String DUT;
    private static String TESTER;

    /**
     * Saved so that teardown can restore the real home directory after setup replaces it.
     */
    private static String userHome;
    private static StandInBoards boards;
    private static RfStage app;
    private static Stage stage;
    private static Parent main;

    @BeforeAll
    static void startBoardsAndTool() throws Exception {
        RfFx.start();
        userHome = System.getProperty("user.home");
        // A new temporary directory becomes user.home, so anything the tool reads or writes there
        // starts out empty and stays apart from the real home.
        System.setProperty("user.home", Files.createTempDirectory("rfhome").toString());
        boards = new StandInBoards(6, "802154", "802154");
        // Index 0 is the DUT and index 1 the tester. No test connects to any other board port.
        DUT = boards.port(0);
        TESTER = boards.port(1);
        main = RfFx.call(() -> {
            // transitionPropty is static and shared across test classes, so it is reset to INIT
            // before the stage starts and again in teardown.
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
            app = new RfStage();
            stage = new Stage();
            // Firing #start802Btn opens the 802.15.4 mode. The scene root returned here is the
            // pane that later lookups search.
            app.start(stage);
            ((Button) stage.getScene().lookup("#start802Btn")).fire();
            return stage.getScene().getRoot();
        });
    }

    @AfterAll
    static void stopToolAndBoards() throws Exception {
        RfFx.run(() -> {
            app.stop();
            stage.hide();
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
        });
        // The boards are closed off the FX thread, only after the tool has stopped.
        boards.close();
        System.setProperty("user.home", userHome);
    }

    @AfterEach
    void closePortsAndPopups() throws Exception {
        // a test left running (a failed check) is stopped first: DISCONNECT is disabled meanwhile
        if (RfFx.call(() -> main.lookup("#startTestBtn") != null && text("startTestBtn").startsWith("STOP"))) {
            // A running test is stopped first and the wait lasts until the button reads START
            // again, because DISCONNECT stays disabled while a test runs.
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> text("startTestBtn").startsWith("START"));
        }
        if (RfStage.model.isTesterOpenned()) {
            // The tester is closed by firing its connect button a second time; the wait then
            // confirms the model sees it closed.
            RfFx.run(() -> fire("testerConnectBtn"));
            RfFx.waitFor(() -> !RfStage.model.isTesterOpenned());
        }
        if (RfStage.model.isDutOpenned()) {
            disconnectDut();
        }
        // Closes any WARNING window left by a failed check, so the next test's windowTexts checks
        // see only its own warnings.
        RfFx.run(() -> RfFx.close("WARNING"));
    }

    /**
     * Selects a combo item by its text. The port tests also use it to pick ttyNONE, a name that no
     * board serves.
     */
    @SuppressWarnings("unchecked")
    private static void choose(String comboId, String item) {
        ((ComboBox<String>) RfFx.node(comboId)).getSelectionModel().select(item);
    }

    /** Lists the ports through the combo box of this id and picks one. */
    private static void pickPort(String comboId, String port) throws Exception {
        // Clicking the combo box asks the model for the port list. The wait below covers the time
        // while the property still holds "-".
        RfFx.run(() -> RfFx.click(RfFx.node(comboId)));
        // the list asked for replaces the "-" set meanwhile
        RfFx.waitFor(() -> !"-".equals(ModelFx.comPortsPropty.get())
                && ((ComboBox<?>) RfFx.node(comboId)).getItems().contains(port));
        // The selection is cleared first, so picking the same port as before still counts as a
        // change.
        RfFx.run(() -> {
            ((ComboBox<?>) RfFx.node(comboId)).getSelectionModel().clearSelection();
            choose(comboId, port);
        });
    }

    private static void connectDut() throws Exception {
        pickPort("comPortsCombo", DUT);
        // Waits for the open button to become enabled after the pick before firing it.
        RfFx.waitFor(() -> !RfFx.node("openBtn").isDisabled());
        RfFx.run(() -> fire("openBtn"));
        // boardRev becomes visible once the board's version has arrived, which marks the
        // connection as complete.
        RfFx.waitFor(() -> RfFx.node("boardRev").isVisible());
    }

    /** Disconnects the DUT and waits for its port to be closed (the port list is then cleared). */
    private static void disconnectDut() throws Exception {
        RfFx.run(() -> fire("openBtn"));
        // After closing, comPortsPropty holds an empty string rather than "-", which marks the
        // cleared list.
        RfFx.waitFor(() -> !RfStage.model.isDutOpenned() && ModelFx.comPortsPropty.get().isEmpty());
    }

    /** Opens the test screen of this radio button, from the test selection screen. */
    private static void selectTest(String radioId) throws Exception {
        // Calling handleChangeTestMode(null) on the center controller returns to the selection
        // screen from wherever the previous test left it. The radio button and testModeBtn can
        // then be found.
        RfFx.run(() -> {
            ((Ieee802154PaneModeSelectionController) ((BorderPane) main).getCenter()).handleChangeTestMode(null);
            ((RadioButton) RfFx.node(radioId)).fire();
            fire("testModeBtn");
        });
    }

    /** A command line typed on a board by a second program, which reads the answer. */
    private static void typeOn(String board, String line) {
        // The port is opened by its path, alongside the tool's own connection, so the board
        // receives a line the tool never sent.
        SerialPort port = SerialPort.getCommPort("/dev/" + board);
        assertTrue(port.openPort());
        try {
            // Semi-blocking reads return 0 bytes after 300 ms of silence, which ends the drain
            // loop below.
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 300, 0);
            // CR LF ends the command. An empty line only drains what the board had queued, which
            // is how the last test uses it.
            byte[] command = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
            port.writeBytes(command, command.length);
            byte[] answer = new byte[4096];
            while (port.readBytes(answer, answer.length) > 0) {
                // until the board is quiet
            }
        } finally {
            // Closing in finally releases the port even when a read throws.
            port.closePort();
        }
    }

    private static String transition() {
        return ModelFx.transitionPropty.get();
    }

    @Test
    void connectsShowsTheDeviceAndDisconnects() throws Exception {
        connectDut();
        // The label keeps the trailing newline of the version text.
        assertEquals("PHY valid CLI version : v1.8.0\n", RfFx.call(() -> text("boardRev")));
        assertEquals("DISCONNECT", RfFx.call(() -> text("openBtn")));
        RfFx.run(() -> RfFx.menu(main, "Device information"));
        RfFx.waitFor(() -> RfFx.windowTexts("Device information").contains("PHY valid CLI version : v1.8.0"));
        RfFx.run(() -> RfFx.close("Device information"));

        // Disconnecting clears the port list, so the pick below has to ask for the list again.
        disconnectDut();
        assertFalse(RfFx.call(() -> RfFx.node("boardRev").isVisible()));
        assertEquals("CONNECT", RfFx.call(() -> text("openBtn")));
        // the port is free again
        pickPort("comPortsCombo", DUT);
    }

    @Test
    void aPortThatFailsToOpenIsReported() throws Exception {
        // ttyNONE is chosen directly, without listing ports, because no board serves it.
        RfFx.run(() -> choose("comPortsCombo", "ttyNONE"));
        RfFx.waitFor(() -> !RfFx.node("openBtn").isDisabled());
        RfFx.run(() -> fire("openBtn"));
        RfFx.waitFor(() -> RfFx.windowTexts("WARNING").contains("Could not open COM port"));
        // The failed open leaves the DUT marked closed, so the cleanup after the test has nothing
        // to disconnect.
        assertFalse(RfStage.model.isDutOpenned());
    }

    @Test
    void transmitterSendsFramesAndShowsTheirCounts() throws Exception {
        connectDut();
        selectTest("txRadioBtn");
        // a count refused by the tool, then by the board, ends the burst and the pane is ready again
        burstRefused("abc", () -> RfFx.windowTexts("WARNING").contains("Bad parameter"));
        // The tool's refusal raises a WARNING window. The board's refusal is shown in
        // txResultTextArea instead.
        burstRefused("-3", () -> "Transmission failed".equals(text("txResultTextArea")));
        RfFx.run(() -> {
            ((TextInputControl) RfFx.node("nbFrameTextField")).setText("20");
            fire("startTestBtn");
        });
        // The burst has ended when both hold: the completed count has reached 20 and the button
        // reads START TX again.
        RfFx.waitFor(() -> "20".equals(text("nbOfTXComplete")) && text("startTestBtn").equals("START TX"));
        assertEquals("0", RfFx.call(() -> text("result")));
        // This test never sets a channel or a power, so the summary shows the ones the screen
        // starts with: channel 11 at 2405 MHz and 0 dBm.
        assertEquals("20 frames sent on 2405 MHz (Channel 11) at 0 dBm", RfFx.call(() -> text("txResultTextArea")));
        // no number of frames: the frame is sent once
        RfFx.run(() -> {
            ((TextInputControl) RfFx.node("nbFrameTextField")).setText("");
            fire("startTestBtn");
        });
        // An empty count still sends exactly one frame.
        RfFx.waitFor(() -> "1".equals(text("nbOfTXComplete")) && text("startTestBtn").equals("START TX"));
    }

    /**
     * Enters a refused frame count and starts the burst. It then waits for the refusal to be
     * reported and for the pane to be usable again: START TX enabled, the open button enabled and
     * Back visible.
     */
    private static void burstRefused(String count, BooleanSupplier reported) throws Exception {
        RfFx.run(() -> {
            ((TextInputControl) RfFx.node("nbFrameTextField")).setText(count);
            fire("startTestBtn");
        });
        RfFx.waitFor(reported);
        RfFx.waitFor(() -> text("startTestBtn").equals("START TX") && !RfFx.node("startTestBtn").isDisabled()
                && !RfFx.node("openBtn").isDisabled() && RfFx.node("backBtn").isVisible());
        RfFx.run(() -> RfFx.close("WARNING"));
    }

    @Test
    void transmitterStartsAndStopsTheContinuousModes() throws Exception {
        connectDut();
        selectTest("txRadioBtn");
        // Unlike a frame burst, each of these modes runs until it is stopped.
        for (String mode : List.of("Alternate (modulated carrier)", "Continuous wave")) {
            // cmdDonePropty counts finished commands. Reading it before starting lets the waits
            // expect one more after start and two more after stop.
            int done = ModelFx.cmdDonePropty.get();
            RfFx.run(() -> {
                choose("txModeCombo", mode);
                fire("startTestBtn");
            });
            RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() == done + 1);
            assertEquals("STOP TX", RfFx.call(() -> text("startTestBtn")));
            assertFalse(RfFx.call(() -> RfFx.node("txResultPane").isVisible()), "no frame counts");
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() == done + 2 && text("startTestBtn").equals("START TX"));
            // After the stop, STOP_TX is the last transition.
            assertEquals("STOP_TX", transition());
        }
    }

    @Test
    void receiverPrintsTheFramesAndCountsThem() throws Exception {
        connectDut();
        selectTest("rxRadioBtn");
        RfFx.run(() -> fire("startTestBtn"));
        // Waits for STOP RX and at least one finished command, so the receiver is listening before
        // the tester sends.
        RfFx.waitFor(() -> text("startTestBtn").equals("STOP RX") && ModelFx.cmdDonePropty.get() > 0);
        // The tester is driven outside the tool: it is put on channel 11, the receiver's channel,
        // and told to send frames with payload 0a0b, five of them.
        typeOn(TESTER, "set_channel 11");
        typeOn(TESTER, "tx_start 0a0b 5");
        // Splitting with limit -1 gives one more piece than there are matches, so a length of 6
        // means five frame lines were printed.
        RfFx.waitFor(() -> text("rxLogWindow").split("Frame received: \\[0a0b\\]", -1).length == 6);
        RfFx.run(() -> fire("startTestBtn"));
        // The packet count is awaited after the stop. RSSI -50 and LQI 159 are then read as the
        // boards report them for this link.
        RfFx.waitFor(() -> "5".equals(text("nbRXPacket")));
        assertEquals("-50", RfFx.call(() -> text("rssiRXValue")));
        assertEquals("159", RfFx.call(() -> text("lqiRXValue")));
        assertEquals("START RX", RfFx.call(() -> text("startTestBtn")));
    }

    @Test
    void aReceiverStartedTwiceAndLeftTakesNoMoreMeasurements() throws Exception {
        connectDut();
        selectTest("rxRadioBtn");
        // Two start/stop rounds on the same screen. Each stop must post a new measurement, which
        // is counted through newMeasPropty.
        for (int run = 0; run < 2; run++) {
            int done = ModelFx.cmdDonePropty.get();
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> text("startTestBtn").equals("STOP RX") && ModelFx.cmdDonePropty.get() > done);
            int measures = ModelFx.newMeasPropty.get();
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> text("startTestBtn").equals("START RX") && ModelFx.newMeasPropty.get() > measures);
        }
        // the transmitter screen takes no receiver measurement
        selectTest("txRadioBtn");
        // A receiver measurement of 7 packets is pushed into the model by hand while the
        // transmitter screen is shown.
        RfFx.run(() -> RfStage.model.setValues(ModelAbstract.enumSetValue.MDL_802154_PER_MEAS,
                java.util.Map.of(ModelAbstract.enumSetValue.MDL_SET_NB_802154_RX_PACKETS, "7")));
        // an empty task lets what the receiver's listener would post run first
        RfFx.run(() -> {
        });
        // After the FX queue has drained, the pushed 7 must not have reached the receiver's packet
        // count.
        assertNotEquals("7", RfFx.call(() -> text("nbRXPacket")));
    }

    @Test
    void lqiEdAndCcaSingleAndContinuous() throws Exception {
        connectDut();
        selectTest("rxRadioBtn");
        // The tester sends a continuous wave on channel 11 at 0 dBm for the whole test. The
        // finally block stops it even when a check fails.
        typeOn(TESTER, "set_channel 11");
        typeOn(TESTER, "set_power 0");
        typeOn(TESTER, "tx_wave_start");
        try {
            // 0 dBm on channel 11 arrives at -50 dBm: level 159, channel busy at each of the 10 CCA polls
            // a single ED, CCA or LQI ends with the receiver stopped, which the next measure waits for
            String[][] single = {{"ED (Energy Detection)", "labelED", "159", "2"},
                {"CCA (Channel Clear Assessment)", "labelCCA", "10", "2"}, {"LQI (Link Quality Indicator)", "labelLQI", "159", "2"}};
            // Each row holds the mode name, the id of its result label, the expected text, and how
            // many commands finish for one single measure, for example 159 on labelED after two
            // commands.
            for (String[] measure : single) {
                int done = ModelFx.cmdDonePropty.get();
                RfFx.run(() -> {
                    choose("rxModeCombo", measure[0]);
                    // The checkbox toggles, so it is fired only when it is not already selected.
                    if (!((CheckBox) RfFx.node("singleMeasCheckBox")).isSelected()) {
                        fire("singleMeasCheckBox");
                    }
                    fire("startTestBtn");
                });
                RfFx.waitFor(() -> measure[2].equals(((Labeled) main.lookup("#" + measure[1])).getText())
                        && ModelFx.cmdDonePropty.get() == done + Integer.parseInt(measure[3]));
            }
            RfFx.run(() -> {
                choose("rxModeCombo", "LQI (Link Quality Indicator)");
                // Firing the checkbox again unticks single measure, so LQI runs continuously and
                // plots its points on the chart.
                fire("singleMeasCheckBox");
                fire("startTestBtn");
            });
            // Three chart symbols mean at least three LQI measures have arrived.
            RfFx.waitFor(() -> RfFx.node("lqiMeasContainer").lookupAll(".chart-line-symbol").size() >= 3);
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> text("startTestBtn").equals("START RX"));
            assertEquals("STOP_RX", transition());
        } finally {
            typeOn(TESTER, "tx_continuous_stop");
        }
    }

    @Test
    void perTestWithATesterOnOneChannelThenSeveralWithChartLargeDisplayAndReport() throws Exception {
        connectDut();
        selectTest("advRadioBtn");
        // a tester port that fails to open is reported and another one can be tried
        RfFx.run(() -> {
            // Picks ttyNONE as the tester port. No board serves that name, so the open fails and a
            // warning is expected.
            choose("testerPortCombo", "ttyNONE");
            fire("testerConnectBtn");
        });
        RfFx.waitFor(() -> RfFx.windowTexts("WARNING").contains("Could not open COM port of tester")
                && !RfFx.node("testerConnectBtn").isDisabled());
        RfFx.run(() -> RfFx.close("WARNING"));
        // The real tester port is then listed and picked the same way as the DUT's.
        pickPort("testerPortCombo", TESTER);
        RfFx.run(() -> fire("testerConnectBtn"));
        // configureTesterBtn becomes enabled once the tester is open.
        RfFx.waitFor(() -> !RfFx.node("configureTesterBtn").isDisabled());
        RfFx.run(() -> {
            // Opens the configuration box, sets 20 frames, confirms with the box's first button,
            // and starts the PER test, all in one FX task.
            fire("configureTesterBtn");
            ((TextInputControl) RfFx.node("nbFrameTextField")).setText("20");
            ((Button) RfFx.node("configureTesterBox").lookup(".button")).fire();
            fire("startTestBtn");
        });
        // STOP_ADV_TEST together with a PER of 0 marks the end of the single-channel run.
        RfFx.waitFor(() -> "STOP_ADV_TEST".equals(transition()) && "0".equals(text("perTextField")));
        assertEquals("20", RfFx.call(() -> text("nbPacket")));
        assertEquals("Channel 11", RfFx.call(() -> text("channelTestedLbl")));

        // channels 11 to 13, one measurement each, recorded in a report
        Path report = Files.createTempFile("per", ".csv");
        // Recording is switched on before the multi-channel run. The report file is handed over
        // after the run, and only then is recording switched off.
        RfStage.model.setRFRecord(true);
        RfFx.run(() -> {
            ((CheckBox) RfFx.node("multiChannelCheckBox")).fire();
            ListView<?> channels = RfFx.node("channelListView");
            channels.getSelectionModel().clearSelection();
            // selectRange(0, 3) selects the first three list entries, indices 0 to 2, which are
            // tested as channels 11 to 13.
            channels.getSelectionModel().selectRange(0, 3);
            fire("startTestBtn");
        });
        RfFx.waitFor(() -> "STOP_ADV_TEST".equals(transition()) && "Channel 13".equals(text("channelTestedLbl")));
        RfStage.model.setStopTestReport(report.toFile());
        RfStage.model.setRFRecord(false);
        // PER, RSSI and LQI of each channel on the chart
        RfFx.run(() -> RfFx.click(RfFx.node("largeDisplayGraphIcon")));
        // Three channels times three measures gives 9 points, summed over every series of every
        // chart in graphPane.
        assertEquals(9, (int) RfFx.call(() -> {
            int points = 0;
            for (Node chart : RfFx.node("graphPane").lookupAll(".chart")) {
                for (XYChart.Series<?, ?> series : ((XYChart<?, ?>) chart).getData()) {
                    points += series.getData().size();
                }
            }
            return points;
        }));
        RfFx.run(() -> RfFx.click(RfFx.node("largeDisplayGraphIcon")));
        assertEquals("0 %", RfFx.call(() -> text("largePerLbl")));
        List<String> rows = Files.readAllLines(report);
        // Rows with a 0 field, comma or semicolon separated, must number at least three, one for
        // each channel. The rows are printed if the check fails.
        assertTrue(rows.stream().filter(r -> r.contains(",0,") || r.contains(";0;")).count() >= 3, rows.toString());
    }

    @Test
    void aDutThatStopsAnsweringIsClosedWithoutAPlaceholderInThePortList() throws Exception {
        connectDut();
        selectTest("txRadioBtn");
        // Finds the child process whose command line names the DUT port, which is the process
        // serving the boards.
        long boardsPid = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("")
                .contains(DUT)).findFirst().orElseThrow().pid();
        // SIGSTOP freezes that process, so the DUT stops answering while its port stays present.
        new ProcessBuilder("kill", "-STOP", Long.toString(boardsPid)).start().waitFor();
        try {
            RfFx.run(() -> fire("startTestBtn"));
            RfFx.waitFor(() -> RfFx.windowTexts("WARNING").contains("Device under test not responding\nCOM port closed"));
            // owned by the main window: once an ownerless modal had closed, the port list took no mouse clicks
            assertTrue(RfFx.call(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Stage
                    && "WARNING".equals(((Stage) w).getTitle()) && ((Stage) w).getOwner() == stage)));
            // the port list asked for again arrives; "clear" only marks the wait for it
            RfFx.waitFor(() -> !RfStage.model.isDutOpenned() && ModelFx.comPortsPropty.get().contains(TESTER));
            assertFalse(RfFx.call(() -> ((ComboBox<?>) RfFx.node("comPortsCombo")).getItems().contains("clear")));
        } finally {
            // The process is resumed in finally, so later tests and teardown find the boards
            // running.
            new ProcessBuilder("kill", "-CONT", Long.toString(boardsPid)).start().waitFor();
            // the answers to what the board got while stopped are read here, not by the next connection
            typeOn(DUT, "");
        }
    }
}
