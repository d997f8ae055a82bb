/*
 * Starts three board processes through StandInBoards and the JavaFX tool once for the class, opens
 * the DUT port from the main window, and then drives each BLE tab by looking up nodes by id and
 * firing them on the FX thread through RfFx. Results are read back from the raw packets of the ACI
 * log, from label texts and from ModelFx properties such as cmdDonePropty. A second program writes
 * HCI packets straight to the PEER board to make it transmit, advertise, connect or reset. All
 * tests share one open tool and one set of boards, so resetBoards returns both boards to their
 * reset state and closes leftover dialogs after each test.
 */
package com.st.mtt.bletooljavafxui;

import static com.st.mtt.bletooljavafxui.RfFx.fire;
import static com.st.mtt.bletooljavafxui.RfFx.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.StandInBoards;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE jobs, through the main window and the BLE pane, against stand-in boards: the DUT, a
 * second board (the tester, the peer, or a transmitter driven directly by the test) and a board
 * with an application updatable over the air.
 */
class BleJobsTest {

    /**
     * Written as 0x plus twelve hex digits, the form that addressBytes reads in pairs from index
     * 2.
     */
    private static final String DUT_ADDRESS = "0x0280E1AA0001";
    private static final String PEER_ADDRESS = "0x0280E1BB0002";

    private static String DUT;
    private static String PEER;
    private static String userHome;
    private static StandInBoards boards;
    private static RfStage app;
    private static Stage stage;
    private static Parent main;

    /**
     * user.home points at a fresh temporary folder for the whole class and is restored in
     * stopToolAndBoards. Slot 7 sets the link numbers: with pid 12345 the ports are 1000 + 345*10
     * + 7 = ttyACM4457 to ttyACM4459.
     */
    @BeforeAll
    static void startBoardsAndTool() throws Exception {
        RfFx.start();
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("rfhome").toString());
        boards = new StandInBoards(7, "ble", "ble", "ble,ota");
        DUT = boards.port(0);
        PEER = boards.port(1);
        main = RfFx.call(() -> {
            // transitionPropty is static and shared by every test class in the JVM, so INIT is set
            // before the stage starts, and again at the end.
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
            app = new RfStage();
            stage = new Stage();
            app.start(stage);
            ((ButtonBase) stage.getScene().lookup("#startBleBtn")).fire();
            return stage.getScene().getRoot();
        });
        // The combo is clicked before its items are awaited. Waiting until DUT is listed keeps the
        // selection from naming an item that is not there yet.
        RfFx.run(() -> RfFx.click(RfFx.node("comPortsCombo")));
        RfFx.waitFor(() -> ((ComboBox<?>) RfFx.node("comPortsCombo")).getItems().contains(DUT));
        RfFx.run(() -> choose("comPortsCombo", DUT));
        RfFx.waitFor(() -> !RfFx.node("openBtn").isDisabled());
        RfFx.run(() -> fire("openBtn"));
        // The DUT counts as open only when the revision label shows, the tab pane is enabled and
        // the command list holds the ACI commands.
        RfFx.waitFor(() -> RfFx.node("boardRev").isVisible() && !RfFx.node("bleTabPane").isDisabled()
                && ((ListView<?>) RfFx.node("cmdListView")).getItems().contains("ACI_HAL_TONE_START"));
    }

    @AfterAll
    static void stopToolAndBoards() throws Exception {
        // openBtn is fired again while the DUT is open, so the port is released before app.stop
        // and the stage hides.
        RfFx.run(() -> {
            fire("openBtn");
            app.stop();
            stage.hide();
            ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name());
        });
        boards.close();
        System.setProperty("user.home", userHome);
    }

    /** Both boards back to their state at reset: no test, link or advertising left. */
    @AfterEach
    void resetBoards() throws Exception {
        // The last command's result is awaited first, since a reset sent meanwhile would be lost.
        // The DUT reset counts as done once cmdDonePropty passes the value read before it, and the
        // PEER gets HCI_Reset (0x0C03) directly.
        awaitResult();
        int done = ModelFx.cmdDonePropty.get();
        RfStage.controller.resetHwAction();
        RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() > done);
        hci(PEER, 0x0C03);
        RfFx.run(() -> {
            RfFx.close("WARNING");
            RfFx.close("SCRIPT");
        });
    }

    /** Waits for the command sent last to have its result (a command sent before would be lost). */
    private static void awaitResult() throws Exception {
        // A null command timer in the model is taken to mean that no command still awaits its
        // answer.
        RfFx.waitFor(() -> RfStage.controller.getModel().getDtCmdTimer() == null);
    }

    private static void setText(String id, String text) {
        ((TextInputControl) RfFx.node(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <T> void choose(String comboId, T item) {
        ((ComboBox<T>) RfFx.node(comboId)).getSelectionModel().select(item);
    }

    private static void tab(int index) throws Exception {
        RfFx.run(() -> ((TabPane) RfFx.node("bleTabPane")).getSelectionModel().select(index));
    }

    private static void waitForText(String id, String text) throws Exception {
        // Comparing as text.equals(text(id)) keeps a null label text from throwing while the wait
        // polls.
        RfFx.waitFor(() -> text.equals(text(id)));
    }

    /** The raw packets of the ACI log (FX thread). */
    private static List<String> raws() {
        // Only log entries with more than three cells carry a raw packet at index 3, so shorter
        // ones are skipped rather than failing on get(3).
        return ModelFx.aciLogList.stream().filter(e -> e.size() > 3).map(e -> e.get(3)).toList();
    }

    /** An HCI/ACI command packet written to a board by a second program (the answers are left). */
    private static void hci(String board, int opcode, int... params) {
        // Packet layout is 0x01, the opcode least significant byte first, the parameter count,
        // then one byte per parameter, each cut to 8 bits. For 0x2034 with 5, 37, 0, 1 this gives
        // 01 34 20 04 05 25 00 01, the raw form the transmitter test looks for in the log.
        SerialPort port = SerialPort.getCommPort("/dev/" + board);
        assertTrue(port.openPort());
        try {
            byte[] packet = new byte[4 + params.length];
            packet[0] = 0x01;
            packet[1] = (byte) opcode;
            packet[2] = (byte) (opcode >> 8);
            packet[3] = (byte) params.length;
            for (int i = 0; i < params.length; i++) {
                packet[4 + i] = (byte) params[i];
            }
            // Each semi-blocking read returns when bytes arrive or after 300 ms. The loop drains
            // the board's answers and ends on the first read that returns 0 or less, before the
            // port closes.
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 300, 0);
            port.writeBytes(packet, packet.length);
            byte[] answer = new byte[4096];
            while (port.readBytes(answer, answer.length) > 0) {
                // until the board is quiet
            }
        } finally {
            port.closePort();
        }
    }

    /** The address bytes as sent, least significant first. */
    private static int[] addressBytes(String address, int offset, int size) {
        // Twelve hex digits are read two at a time from the end into params[offset..offset+5], and
        // other cells stay 0, so size must be at least offset+6. For 0x0280E1AA0001 with offset 5,
        // index 5 gets 0x01 (substring 12-14) and index 10 gets 0x02 (substring 2-4).
        int[] params = new int[size];
        for (int i = 0; i < 6; i++) {
            params[offset + i] = Integer.parseInt(address.substring(12 - 2 * i, 14 - 2 * i), 16);
        }
        return params;
    }

    @Test
    void toneStartsMovesToAnotherChannelAndStops() throws Exception {
        tab(0);
        RfFx.run(() -> {
            choose("toneChannelCombo", 10);
            fire("toneBtn");
        });
        // Opcode 0xFC15 with two parameter bytes: channel 10 is sent as 0x0A, then 0x00.
        RfFx.waitFor(() -> raws().contains("0x0115FC020A00"));
        awaitResult();
        waitForText("toneBtn", "STOP TONE");
        // a quick series of changes, as with the arrow keys: the DUT stays open, the tone ends on the last one
        RfFx.run(() -> {
            // All ten selections run in one FX task, with no wait between them, so the tool sees
            // changes arrive while a restart is still pending.
            for (int channel = 11; channel <= 20; channel++) {
                choose("toneChannelCombo", channel);
            }
        });
        // a change that came while the restart was sent restarts it once more: the last one is awaited
        RfFx.waitFor(() -> raws().stream().filter(raw -> raw.startsWith("0x0115FC") || raw.startsWith("0x0116FC"))
                .reduce((first, second) -> second).orElse("").equals("0x0115FC021400"));
        awaitResult();
        // The log is read again after the result is in, so a packet sent after the wait above
        // would show up as a different last entry.
        List<String> tone = RfFx.call(() -> raws().stream().filter(raw -> raw.startsWith("0x0115FC") || raw.startsWith("0x0116FC")).toList());
        assertEquals("0x0115FC021400", tone.get(tone.size() - 1));
        assertEquals("STOP TONE", RfFx.call(() -> text("toneBtn")));
        RfFx.run(() -> fire("toneBtn"));
        RfFx.waitFor(() -> raws().contains("0x0116FC00"));
        waitForText("toneBtn", "START TONE");
    }

    @Test
    void transmitterCountsOverAChannelChange() throws Exception {
        tab(0);
        RfFx.run(() -> {
            choose("txChannelCombo", 5);
            fire("txBtn");
        });
        // Opcode 0x2034 with four bytes: channel 5, length 0x25 (37), payload 0 and PHY 1. The
        // change to 25 below is expected as 0x19 in the same place.
        RfFx.waitFor(() -> ModelFx.transitionPropty.get().equals("START_TX") && raws().contains("0x0134200405250001"));
        awaitResult();
        Thread.sleep(200);
        RfFx.run(() -> choose("txChannelCombo", 25));
        RfFx.waitFor(() -> raws().contains("0x0134200419250001"));
        awaitResult();
        RfFx.run(() -> fire("txBtn"));
        // packets of 37 bytes on LE 1M are sent every 625 us
        RfFx.waitFor(() -> !"-".equals(text("txCountLbl")));
        // At 625 us per packet, 320 packets take 200 ms, the time of the sleep before the channel
        // change.
        assertTrue(Integer.parseInt(RfFx.call(() -> text("txCountLbl"))) >= 320);
    }

    @Test
    void receiverCountsThePacketsOfAnotherBoardAndReadsTheRssi() throws Exception {
        tab(0);
        RfFx.run(() -> {
            choose("rxChannelCombo", 5);
            fire("rxBtn");
        });
        // Receiver start (opcode 0x2033, three bytes) on channel 5, which must be running before
        // the PEER transmits on the same channel.
        RfFx.waitFor(() -> raws().contains("0x01332003050100"));
        awaitResult();
        // the other board transmits on channel 5: LE enhanced transmitter test, 37 bytes, PRBS9, LE 1M
        hci(PEER, 0x2034, 5, 37, 0, 1);
        RfFx.run(() -> fire("rssiBtn"));
        // PA level 0x1f gives +1 dBm, 50 dB are lost on the stand-in air
        waitForText("rssiLbl", "-49 dBm");
        awaitResult();
        Thread.sleep(200);
        // HCI LE Test End (0x201F) stops the PEER's transmitter before the DUT's receiver is
        // stopped and its count shown.
        hci(PEER, 0x201F);
        RfFx.run(() -> fire("rxBtn"));
        RfFx.waitFor(() -> !"-".equals(text("rxCountLbl")));
        assertTrue(Integer.parseInt(RfFx.call(() -> text("rxCountLbl"))) >= 300);
    }

    @Test
    void perTestWithATesterIsMeasuredAndReported(@TempDir Path dir) throws Exception {
        tab(0);
        Path report = dir.resolve("per.csv");
        RfFx.run(() -> RfFx.click(RfFx.node("testerComPortsCombo")));
        RfFx.waitFor(() -> ((ComboBox<?>) RfFx.node("testerComPortsCombo")).getItems().contains(PEER));
        RfFx.run(() -> {
            choose("testerComPortsCombo", PEER);
            fire("testerConnectBtn");
        });
        // perBtn is enabled only once the tester link is up, and the connect button then reads
        // DISCONNECT TESTER.
        RfFx.waitFor(() -> !RfFx.node("perBtn").isDisabled());
        assertEquals("DISCONNECT TESTER", RfFx.call(() -> text("testerConnectBtn")));
        RfFx.run(() -> {
            ((CheckBox) RfFx.node("perReportCB")).setSelected(true);
            setText("perReportField", report.toString());
            choose("perChannelCombo", 5);
            fire("perBtn");
        });
        RfFx.waitFor(() -> raws().contains("0x0134200405250001"));
        awaitResult();
        Thread.sleep(200);
        RfFx.run(() -> fire("perBtn"));
        RfFx.waitFor(() -> text("perLbl").startsWith("0.00%"));
        List<String> lines = Files.readAllLines(report);
        assertEquals("BLE - RF measurment", lines.get(0));
        // With no packets lost on channel 5, the report's last row carries a PER of 0.00 and PA
        // level 31. The whole file is printed if the check fails.
        assertTrue(lines.get(lines.size() - 1).startsWith("4,2412,0.00,-,31,"), lines.toString());

        RfFx.run(() -> fire("testerConnectBtn"));
        // The same button disconnects the tester, after which the model reports the tester closed
        // and PER is disabled again.
        RfFx.waitFor(() -> !RfStage.model.isTesterOpenned() && RfFx.node("perBtn").isDisabled());
    }

    /** Selects the command and waits for its parameters. */
    private static void selectCommand(String name) throws Exception {
        int done = ModelFx.cmdDonePropty.get();
        RfFx.run(() -> {
            ((ListView<String>) RfFx.node("cmdListView")).getSelectionModel().clearSelection();
            ((ListView<String>) RfFx.node("cmdListView")).getSelectionModel().select(name);
        });
        RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() > done);
    }

    /** The value field of this parameter row of the grid. */
    private static TextField paramField(int row) {
        // Parameter rows start at grid row 2 and their value fields sit in column 1, so row 3 is
        // grid row 5.
        return (TextField) ((GridPane) RfFx.node("cmdParamGrid")).getChildren().stream()
                .filter(n -> GridPane.getRowIndex(n) == row + 2 && GridPane.getColumnIndex(n) == 1).findFirst().orElseThrow();
    }

    private static void sendToneStart() throws Exception {
        selectCommand("ACI_HAL_TONE_START");
        RfFx.run(() -> {
            // after the packet type, opcode and length of the header
            assertEquals("0x00", paramField(3).getText());
            // Setting the channel cell to 0x14 changes the packet from the default 0x0115FC020000
            // to 0x0115FC021400.
            paramField(3).setText("0x14");
        });
        RfFx.run(() -> fire("sendCmdBtn"));
        RfFx.waitFor(() -> raws().contains("0x0115FC021400"));
        awaitResult();
    }

    @Test
    void aciCommandWithItsParametersIsSentAndItsLogShown() throws Exception {
        tab(1);
        sendToneStart();
        // the detail of the log line of the command
        RfFx.run(() -> {
            ListView<List<String>> log = RfFx.node("aciLogListView");
            // The log line holding this exact raw packet is selected, and the click on the list
            // opens its detail window, titled from ACI LOG.
            log.getSelectionModel().select(log.getItems().stream().filter(e -> e.size() > 3 && e.get(3)
                    .equals("0x0115FC021400")).findFirst().orElseThrow());
            RfFx.click(log);
        });
        RfFx.waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Stage
                && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().startsWith("ACI LOG")));
        List<String> texts = RfFx.call(() -> {
            Stage popup = (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null
                    && ((Stage) w).getTitle().startsWith("ACI LOG")).findFirst().orElseThrow();
            // Label texts are trimmed before the popup is hidden, so the check matches the bare
            // packet and the 0x14 parameter.
            List<String> labels = RfFx.windowTexts(popup.getTitle()).stream().map(String::trim).toList();
            popup.hide();
            return labels;
        });
        assertTrue(texts.contains("0x0115FC021400") && texts.contains("0x14"), texts.toString());
    }

    @Test
    void scriptIsRecordedFromTheCommandsSent(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("recorded.txt");
        tab(2);
        RfFx.run(() -> {
            setText("recordFileField", script.toString());
            fire("recordBtn");
        });
        tab(1);
        sendToneStart();
        RfFx.run(() -> fire("addPauseBtn"));
        selectCommand("ACI_HAL_TONE_STOP");
        RfFx.run(() -> fire("sendCmdBtn"));
        RfFx.waitFor(() -> raws().contains("0x0116FC00"));
        RfFx.run(() -> fire("recordBtn"));
        List<String> lines = Files.readAllLines(script);
        // The file's first line is not compared; the next three are the commands in send order,
        // with the pause button's Wait(500) between them.
        assertEquals(List.of("Send(ACI_HAL_TONE_START;0x14;0x00)", "Wait(500)", "Send(ACI_HAL_TONE_STOP)"),
                lines.subList(1, 4));
    }

    @Test
    void scriptWithALoopRunsAndItsVerdictIsSaved(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("tones.txt");
        Path verdict = dir.resolve("verdict.txt");
        // The loop variable ch runs from 0x10 to 0x12, and [&ch] puts it in the channel cell,
        // which gives three tone starts with 0x10, 0x11 and 0x12.
        Files.write(script, List.of("# a tone on three channels", "Loop(ch;0x10;0x12)", "  Send(ACI_HAL_TONE_START;[&ch];0x00)",
                "  Wait(20)", "  Send(ACI_HAL_TONE_STOP)", "EndLoop"));
        tab(2);
        RfFx.run(() -> {
            setText("scriptFileField", script.toString());
            ((CheckBox) RfFx.node("saveVerdictCB")).setSelected(true);
            setText("verdictFileField", verdict.toString());
            fire("runScriptBtn");
        });
        waitForText("scriptVerdictLbl", "PASS");
        assertTrue(RfFx.call(BleJobsTest::raws).containsAll(List.of("0x0115FC021000", "0x0115FC021100", "0x0115FC021200")));
        // The verdict file names the script it judged.
        assertTrue(Files.readString(verdict).contains("tones.txt"));
    }

    /** Presses the button of this text in the shown SCRIPT dialog. */
    private static void answerScriptDialog(String button) throws Exception {
        // The dialog counts as shown when RfFx finds its texts or a showing stage is titled
        // SCRIPT.
        RfFx.waitFor(() -> !RfFx.windowTexts("SCRIPT").isEmpty() || Window.getWindows().stream().anyMatch(
                w -> w instanceof Stage && "SCRIPT".equals(((Stage) w).getTitle()) && w.isShowing()));
        RfFx.run(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage && "SCRIPT".equals(((Stage) window).getTitle())) {
                    for (Node node : window.getScene().getRoot().lookupAll(".button")) {
                        // The first button whose text matches is fired and the search ends; a
                        // SCRIPT window with no such button is hidden instead.
                        if (button.equals(((ButtonBase) node).getText())) {
                            ((ButtonBase) node).fire();
                            return;
                        }
                    }
                    window.hide();
                }
            }
        });
    }

    @Test
    void scriptPausesUntilContinuedAndRefusesInvalidText(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("pause.txt");
        Files.write(script, List.of("Send(ACI_HAL_TONE_STOP)", "Pause \"Check the tone\"", "Send(ACI_HAL_TONE_STOP)"));
        tab(2);
        RfFx.run(() -> {
            ((CheckBox) RfFx.node("saveVerdictCB")).setSelected(false);
            setText("scriptFileField", script.toString());
            fire("runScriptBtn");
        });
        RfFx.waitFor(() -> RfFx.windowTexts("SCRIPT").contains("Check the tone\n\nPress OK to continue"));
        // Continue stays disabled while the pause dialog is open, and closing the dialog enables
        // it.
        assertTrue(RfFx.call(() -> RfFx.node("continueScriptBtn").isDisabled()));
        RfFx.run(() -> RfFx.close("SCRIPT"));
        RfFx.waitFor(() -> !RfFx.node("continueScriptBtn").isDisabled());
        RfFx.run(() -> fire("continueScriptBtn"));
        waitForText("scriptVerdictLbl", "PASS");

        // a line of no known command: the load stops on CANCEL
        Files.write(script, List.of("Send(ACI_HAL_TONE_STOP)", "Tone(1)", "Send(ACI_HAL_TONE_STOP)"));
        // the load waits for the answer to its dialog
        Platform.runLater(() -> fire("runScriptBtn"));
        answerScriptDialog("CANCEL");
        RfFx.waitFor(() -> RfFx.windowTexts("SCRIPT").isEmpty());
        // not run: the lines of the run before are still shown
        assertTrue(RfFx.call(() -> text("scriptLogArea")).contains("3: Send(ACI_HAL_TONE_STOP)"));
        assertEquals("STOP_SCRIPT", ModelFx.transitionPropty.get());
    }

    @Test
    void advertisingSeesAPeerConnectAndDisconnect() throws Exception {
        tab(3);
        RfFx.run(() -> {
            setText("advAddressField", DUT_ADDRESS);
            fire("advInitBtn");
        });
        waitForText("advStatusLbl", "Initialized");
        RfFx.run(() -> fire("advSetupBtn"));
        waitForText("advStatusLbl", "Set up");
        // each result shown, also when it repeats the one before (enable and disable both end with "OK")
        for (String status : List.of("Advertising", "Not advertising", "Advertising")) {
            RfFx.run(() -> fire("advEnableBtn"));
            waitForText("advStatusLbl", status);
        }
        // the other board connects: ACI GAP create connection to the DUT's address
        hci(PEER, 0xFC9C, addressBytes(DUT_ADDRESS, 5, 25));
        waitForText("advStatusLbl", "Peer connected");
        // An HCI reset of the PEER drops the link, which the DUT reports as a disconnection.
        hci(PEER, 0x0C03);
        waitForText("advStatusLbl", "Peer disconnected");
        RfFx.run(() -> fire("advEnableBtn"));
        waitForText("advStatusLbl", "Not advertising");
    }

    @Test
    void peerIsConnectedReadWrittenNotifiedAndDisconnected() throws Exception {
        // the other board advertises, connectable, with its public address
        int[] config = addressBytes(PEER_ADDRESS, 2, 8);
        config[1] = 6;
        hci(PEER, 0xFC0C, config);
        hci(PEER, 0xFC83, 0, 0, 8, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0);
        tab(4);
        RfFx.run(() -> fire("peerScanBtn"));
        RfFx.waitFor(() -> !RfFx.node("peerScanBtn").isDisabled());
        RfFx.run(() -> {
            ComboBox<String> devices = RfFx.node("peerDevicesCombo");
            // Scan entries start with the device address; picking the PEER's entry copies its
            // address into peerAddressField.
            devices.getSelectionModel().select(devices.getItems().stream().filter(d -> d.startsWith(PEER_ADDRESS))
                    .findFirst().orElseThrow());
            assertEquals(PEER_ADDRESS, text("peerAddressField"));
            fire("peerConnectBtn");
        });
        waitForText("peerStatusLbl", "Connected");
        assertTrue(RfFx.call(() -> text("peerProfileArea")).contains("FF01"));
        // The write is taken as done once cmdDonePropty passes this count; a read that followed
        // too soon could return the old value.
        int written = ModelFx.cmdDonePropty.get();
        RfFx.run(() -> {
            setText("peerHandleField", "0x0006");
            setText("peerValueField", "0x1234");
            fire("peerWriteBtn");
        });
        RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() > written);
        RfFx.run(() -> fire("peerReadBtn"));
        waitForText("peerReadLbl", "0x1234");
        int subscribed = ModelFx.cmdDonePropty.get();
        RfFx.run(() -> fire("peerNotifyBtn"));
        RfFx.waitFor(() -> ModelFx.cmdDonePropty.get() > subscribed);
        // the peer's host updates the characteristic: ACI GATT update char value 0x5A
        hci(PEER, 0xFD06, 0x04, 0x00, 0x05, 0x00, 0x00, 0x01, 0x5A);
        RfFx.waitFor(() -> text("peerNotifyLbl").endsWith("0x5A"));
        RfFx.run(() -> fire("peerDisconnectBtn"));
        waitForText("peerStatusLbl", "Disconnected");
    }

    @Test
    void beaconsAreStartedOnlineAndWrittenOffline(@TempDir Path dir) throws Exception {
        tab(5);
        RfFx.run(() -> fire("beaconOnlineBtn"));
        waitForText("beaconStatusLbl", "Beacon configured");
        Path file = dir.resolve("beacon.bin");
        RfFx.run(() -> {
            setText("beaconFileField", file.toString());
            fire("beaconOfflineBtn");
        });
        waitForText("beaconStatusLbl", "Beacon configured");
        byte[] beacon = Files.readAllBytes(file);
        // The offline file must carry 0xC0 at index 6 and end with the byte 'N'.
        assertEquals((byte) 0xC0, beacon[6]);
        assertEquals('N', beacon[beacon.length - 1]);
    }

    @Test
    void otaScansConfiguresAndFlashesWithProgress(@TempDir Path dir) throws Exception {
        byte[] image = new byte[1000];
        // The seed 12 gives the same 1000 image bytes on every run.
        new Random(12).nextBytes(image);
        Path file = dir.resolve("image.bin");
        Files.write(file, image);
        RfFx.run(() -> RfFx.menu(main, "OTA update..."));
        RfFx.waitFor(() -> RfFx.node("otaScanBtn").isVisible());
        // the service filter: the devices with the OTA service
        RfFx.run(() -> {
            fire("otaServiceFilterCB");
            assertTrue(RfFx.node("otaAdvertisingFilterCB").isDisabled());
        });
        // A copy-on-write list lets the progress listener add values while the test thread reads
        // the list.
        List<Number> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        ModelFx.otaFlashProgressPropty.addListener((o, old, value) -> progress.add(value));
        // then an image file that does not exist: the flash is aborted and the window says why
        for (Path imageFile : List.of(file, dir.resolve("missing.bin"))) {
            RfFx.run(() -> fire("otaScanBtn"));
            RfFx.waitFor(() -> !((ComboBox<?>) RfFx.node("otaDeviceListCombo")).getItems().isEmpty());
            RfFx.run(() -> {
                ((ComboBox<?>) RfFx.node("otaDeviceListCombo")).getSelectionModel().select(0);
                setText("otaImageFileTextField", imageFile.toString());
            });
            RfFx.waitFor(() -> !RfFx.node("otaUpdateButton").isDisabled());
            RfFx.run(() -> fire("otaUpdateButton"));
            // imageFile == file compares references, which holds only for the first element of the
            // list, so the existing image expects Done and the missing one File not correct.
            waitForText("flashingLbl", imageFile == file ? "Done" : "File not correct");
            assertTrue(progress.contains(100), progress.toString());
        }
        RfFx.run(() -> {
            Window ota = RfFx.node("otaScanBtn").getScene().getWindow();
            // hide alone raises no close request, so the event is fired first to let the window's
            // close handling run.
            ota.fireEvent(new WindowEvent(ota, WindowEvent.WINDOW_CLOSE_REQUEST));
            ota.hide();
        });
    }
}
