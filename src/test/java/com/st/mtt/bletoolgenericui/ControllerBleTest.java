/*
 * Drives the BLE jobs through the Controller calls the GUI makes, against two BLE boards (DUT on
 * port 0, tester on port 1) and a third board running 802.15.4 firmware. Each test opens the ports
 * it needs, and flags record which ones were opened so the after-each step closes just those.
 * Results are read from the posts captured by RecordingModel; raw ACI log posts show the exact
 * packets sent, and awaitResult waits on the model's command watchdog timer before a test moves
 * on. Report and script files go to JUnit temporary directories.
 */
package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE jobs through the Controller methods the GUI calls, against a DUT and a tester of the
 * stand-in board process, read from what reaches the GUI model. A third board, of another
 * firmware, does not answer ACI packets.
 */
class ControllerBleTest {

    // packets of 37 bytes on LE 1M are sent every 625 us
    private static final int PACKETS_IN_200_MS = 320;

    private static StandInBoards boards;
    private static String DUT;
    private static String TESTER;
    private static Controller controller;
    /**
     * Kept apart from the controller because tests set GUI values on it directly and read its
     * command timer.
     */
    private static Model model;
    private static final RecordingModel gui = new RecordingModel();

    @BeforeAll
    static void startBoardsAndController() throws Exception {
        // The third board runs "802154" firmware, which gives a port that does not answer ACI
        // packets.
        boards = new StandInBoards(3, "ble", "ble", "802154");
        DUT = boards.port(0);
        TESTER = boards.port(1);

        controller = new Controller();
        controller.init(gui);
        model = controller.getModel();
        model.setValue(MDL_SET_MODE, "MODE_BLE");
        model.setValue(MDL_SELECT_PORT_COM, DUT);
        model.setValue(MDL_TESTER_PORT_COM, TESTER);
        // The model values come before setMode, as the tool reads its mode and ports from the
        // model.
        controller.setMode(ModelAbstract.ToolMode.BLE);
    }

    @AfterAll
    static void stopBoardsAndController() throws Exception {
        controller.closeDataTreatment();
        boards.close();
    }

    /**
     * Instance fields: JUnit makes a new test instance for each method by default, so both flags
     * start false in every test.
     */
    private boolean dutOpened;
    private boolean testerOpened;

    @AfterEach
    void closePorts() throws Exception {
        // The tester is closed before the DUT; each close is confirmed by its empty post before
        // clear drops the rest.
        if (testerOpened) {
            controller.closeComPort(TESTER);
            gui.expect(MDL_SET_TESTER_VERSION, "");
        }
        if (dutOpened) {
            controller.closeComPort(DUT);
            gui.expect(MDL_SET_PORT_COM, "");
        }
        gui.clear();
    }

    private void openDut() throws Exception {
        controller.openComPort(DUT, "MODE_BLE", "DUT");
        dutOpened = true;
        // Opening posts the board version, so this check also confirms that the DUT answered.
        assertTrue(gui.nextValue(MDL_SET_VERSION).contains("Device Id : 0x495"));
    }

    private void openBoth() throws Exception {
        openDut();
        controller.openComPort(TESTER, "MODE_BLE", "TESTER");
        testerOpened = true;
        assertTrue(gui.nextValue(MDL_SET_TESTER_VERSION).contains("Device Id : 0x495"));
    }

    /** Waits for the command sent last to have its result (the result stops the watchdog). */
    private static void awaitResult() throws Exception {
        // The timer is cleared once a result arrives, so 500 polls of 10 ms give a result up to 5
        // s to come.
        for (int i = 0; i < 500 && model.getDtCmdTimer() != null; i++) {
            Thread.sleep(10);
        }
        assertEquals(null, model.getDtCmdTimer(), "no result");
    }

    @Test
    void listsPortsOpensTheBoardsWithVersionsAndCommandsAndCloses() throws Exception {
        controller.getComPorts();
        List<String> ports = Arrays.asList(gui.nextValue(MDL_SET_PORT_COM).split(";"));
        assertTrue(ports.containsAll(List.of(DUT, TESTER)), ports.toString());

        openBoth();
        // Opening posts the list of available commands one by one; expect finds this entry among
        // them.
        gui.expect(MDL_SET_ACI_CMD, "HCI_LE_ENHANCED_TRANSMITTER_TEST");
        assertTrue(controller.isAvailableCommand("HCI_LE_ENHANCED_TRANSMITTER_TEST"));
        assertFalse(controller.isAvailableCommand("ACI_HAL_DEVICE_STANDBY"));

        controller.closeComPort(DUT);
        dutOpened = false;
        assertEquals("", gui.nextValue(MDL_SET_VERSION));
        assertEquals("", gui.nextValue(MDL_SET_PORT_COM));
    }

    @Test
    void resetsTheDutAndLogsItsAnswer() throws Exception {
        openDut();
        gui.clear();
        controller.resetHwAction();
        gui.expect(MDL_CMD_DONE, "HCI_RESET");
        // The log gets the command name and then the event type, the port and the status, in that
        // order.
        assertEquals("HCI_RESET", gui.nextValue(MDL_SET_ACI_LOG_TYPE));
        assertEquals("Command Complete", gui.nextValue(MDL_SET_ACI_LOG_TYPE));
        assertEquals(DUT, gui.nextValue(MDL_SET_ACI_LOG_COM_PORT));
        assertEquals("true", gui.nextValue(MDL_SET_ACI_LOG_CMD_STATUS_VALUE));
    }

    @Test
    void toneMovesToAnotherChannelAndStops() throws Exception {
        openDut();
        controller.startTone(0x1f, 10);
        assertEquals("true", gui.nextValue(MDL_SET_START_TONE_STATUS));
        // The raw packet is 0x01, opcode 0xFC15 low byte first, length 02, channel 0x0A = 10,
        // offset 0x00.
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0115FC020A00");
        controller.changeToneFreq(20);
        // The new channel 20 shows as 0x14 in the same packet.
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0115FC021400");
        assertEquals("true", gui.nextValue(MDL_SET_START_TONE_STATUS));
        controller.stopTone();
        assertEquals("false", gui.nextValue(MDL_SET_START_TONE_STATUS));
    }

    @Test
    void transmitterCountAddsUpOverAChannelChange() throws Exception {
        openDut();
        // The arguments are port, PA level 0x1f, channel 5, length 37, payload 0 and PHY 1, as the
        // raw packet below spells them out.
        controller.startTx(DUT, 0x1f, 5, 37, 0, 1);
        // Both counts post -1 while the test is running.
        assertEquals("-1", gui.nextValue(MDL_SET_NB_RX_PACKET));
        assertEquals("-1", gui.nextValue(MDL_SET_NB_TX_PACKET));
        assertEquals("true", gui.nextValue(MDL_SET_TX_STATUS));
        Thread.sleep(200);
        // a quick series of changes: the test ends on the last channel chosen
        controller.changeTxFreq(24);
        controller.changeTxFreq(25);
        // Opcode 0x2034 with 4 bytes: channel 0x19 = 25, length 0x25 = 37, payload 00, PHY 01;
        // only this last packet is checked.
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0134200419250001");
        awaitResult();
        controller.stopTx(DUT);
        int sent = Integer.parseInt(gui.nextValue(MDL_SET_NB_TX_PACKET));
        // At one packet each 625 us, 200 ms gives 200000 / 625 = 320 packets at least.
        assertTrue(sent >= PACKETS_IN_200_MS, "sent " + sent);
        assertEquals("false", gui.nextValue(MDL_SET_TX_STATUS));
    }

    @Test
    void receiverCountsTheTesterPacketsOverAChannelChangeAndReadsTheRssi() throws Exception {
        openBoth();
        // The receiver runs on channel 5 with PHY 1 and modulation index 0, as the packet
        // 0x01332003... below shows for channel 25.
        controller.startReceiverTest(5, 1, 0);
        assertEquals("true", gui.nextValue(MDL_SET_RX_STATUS));
        controller.startTx(TESTER, 0x1f, 5, 37, 0, 1);
        assertEquals("true", gui.nextValue(MDL_SET_TX_STATUS));
        controller.getRssi();
        // PA level 0x1f gives +1 dBm, 50 dB are lost on the stand-in air
        assertEquals("-49", gui.nextValue(MDL_RSSI_VALUE));
        // Posts from the RSSI read are dropped so the next read finds the tester's final count.
        gui.clear();
        Thread.sleep(200);
        controller.stopTx(TESTER);
        int sent = Integer.parseInt(gui.nextValue(MDL_SET_NB_TX_PACKET));
        assertTrue(sent >= PACKETS_IN_200_MS, "sent " + sent);

        // nothing is sent on the new channel: the count is the one of the first channel
        controller.changeRxFreq(24);
        controller.changeRxFreq(25);
        // Opcode 0x2033 with 3 bytes: channel 0x19 = 25, PHY 01, modulation index 00.
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x01332003190100");
        awaitResult();
        controller.stopReceiverTest();
        // The receiver count equals what the tester sent on channel 5, as nothing reached channel
        // 25.
        assertEquals(Integer.toString(sent), gui.nextValue(MDL_SET_NB_RX_PACKET));
        assertEquals("false", gui.nextValue(MDL_SET_RX_STATUS));
    }

    @Test
    void perTestRunsTheDutReceiverAroundTheTesterTransmitterAndIsReported(@TempDir Path dir) throws Exception {
        openBoth();
        controller.setReportFileMeas(true);
        controller.startPerTest(0x1f, 5, 5, 37, 0, 1, 0, 1);
        // the tester transmits once the DUT receives
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x01332003050100");
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0134200405250001");
        awaitResult();
        Thread.sleep(200);
        controller.stopPerTest(TESTER);
        String sent = gui.nextValue(MDL_SET_NB_TX_PACKET);
        assertTrue(Integer.parseInt(sent) >= PACKETS_IN_200_MS, "sent " + sent);
        // the DUT receiver stops after the tester: it got every packet
        assertEquals(sent, gui.nextValue(MDL_SET_NB_RX_PACKET));

        // the GUI computes the PER
        model.setValue(MDL_SEND_PER_VALUE_IN_REPORT_FILE, "0.00%");
        Path report = dir.resolve("myRFReport.csv");
        model.setValue(MDL_SET_RF_TEST_STOPPED, report.toString());
        List<String> lines = Files.readAllLines(report);
        assertEquals("BLE - RF measurment", lines.get(0));
        // 2412 is 2402 + 2 × 5 MHz for channel 5, and 31 is the PA level 0x1f passed to
        // startPerTest.
        assertTrue(lines.get(lines.size() - 1).startsWith("4,2412,0.00,-,31,"), lines.toString());
    }

    @Test
    void commandPanelGivesDetailsChecksTheValuesAndSendsTheCommand(@TempDir Path dir) throws Exception {
        openDut();
        int index = 0;
        // The posted command list is counted up to ACI_HAL_TONE_START, so index is its position,
        // which is then selected as a string.
        while (!"ACI_HAL_TONE_START".equals(gui.nextValue(MDL_SET_ACI_CMD))) {
            index++;
        }
        model.setValue(MDL_SELECTED_ACI_CMD, Integer.toString(index));
        controller.getCmdDetails("ACI_HAL_TONE_START");
        // The details start with an empty parameter post, then the packet header fields, then the
        // command's own parameters.
        assertEquals("", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        // the packet header first
        assertEquals("Packet_Type", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        assertEquals("Command_Opcode", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        assertEquals("0x01", gui.nextValue(MDL_SET_CMD_DETAILS_VALUE));
        assertEquals("0xFC15", gui.nextValue(MDL_SET_CMD_DETAILS_VALUE));
        assertEquals("Parameter_Total_Length", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        assertEquals("CHANNEL_ID", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        // CHANNEL_ID is given a maximum of 0x27, so 0x28 below fails the check and 0x14 passes.
        gui.expect(MDL_SET_CMD_DETAILS_MAX_VALUE, "0x27");
        assertEquals("Frequency_Offset", gui.nextValue(MDL_SET_CMD_DETAILS_PARAMETER));
        gui.expect(MDL_CMD_DONE, "GET_ACICMD_DETAILS");

        // the values typed in the panel
        for (String channel : List.of("0x28", "0x14")) {
            // Each run starts with an empty parameter name, as getCmdDetails posted first, then
            // fills the five fields in panel order.
            model.setValue(MDL_SET_CMD_DETAILS_PARAMETER, "");
            for (String[] param : new String[][] { { "Packet_Type", "0x01" }, { "Command_Opcode", "0xFC15" },
                    { "Parameter_Total_Length", "0x02" }, { "CHANNEL_ID", channel }, { "Frequency_Offset", "0x00" } }) {
                model.setValue(MDL_SET_CMD_DETAILS_PARAMETER, param[0]);
                model.setValue(MDL_SET_CMD_DETAILS_VALUE, param[1]);
                model.setValue(MDL_SET_CMD_DETAILS_LITERAL, "");
                model.setValue(MDL_SET_CMD_DETAILS_INFO, "");
            }
            controller.checkCmdDetails("ACI_HAL_TONE_START");
        }
        // The first run (0x28) raises the bad-parameter error; the second (0x14) passes the check.
        gui.next(enumErrId.MDL_ERROR_BAD_PARAMETER);
        gui.expect(MDL_CMD_DONE, "CHECK_ACICMD_DETAILS");

        // sent and recorded into a script with its values
        Path script = dir.resolve("script.txt");
        model.setValue(MDL_SET_SCRIPT_PATH, script.toString());
        model.setValue(MDL_SET_SCRIPT_REGISTERING, "true");
        // With no arguments, sendAciCmd sends the values checked last, so channel 0x14 goes out.
        controller.sendAciCmd();
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0115FC021400");
        gui.expect(MDL_CMD_DONE, "ACI_CMD");
        assertEquals("OK", gui.nextValue(MDL_SET_ACI_CMD_EXECUTED));
        model.setValue(MDL_SET_SCRIPT_REGISTERING, "false");
        // The script line holds the command name and its own parameter values, without the header
        // fields.
        assertEquals("Send(ACI_HAL_TONE_START;0x14;0x00)", Files.readAllLines(script).get(1));
        controller.sendAciCmd("ACI_HAL_TONE_STOP", "", false);
        assertEquals("OK", gui.nextValue(MDL_SET_ACI_CMD_EXECUTED));
    }

    @Test
    void recordsTheCommandsSentAsAScript(@TempDir Path dir) throws Exception {
        openDut();
        Path script = dir.resolve("script.txt");
        model.setValue(MDL_SET_SCRIPT_PATH, script.toString());
        model.setValue(MDL_SET_SCRIPT_REGISTERING, "true");
        assertEquals("true", gui.nextValue(MDL_SCRIPT_RECORDING_IS_EMPTY));
        // as a script line sends it
        controller.sendAciCmd("ACI_HAL_TONE_START", " ; ; ;0x14;0x00", false);
        assertEquals("false", gui.nextValue(MDL_SCRIPT_RECORDING_IS_EMPTY));
        gui.expect(MDL_SET_ACI_LOG_RAW, "0x0115FC021400");
        // The pause set here is recorded as Wait(500) between the two commands.
        model.setValue(MDL_SET_SCRIPT_PAUSE_VALUE, "500");
        assertEquals("OK", gui.nextValue(MDL_SET_ACI_CMD_EXECUTED));
        controller.sendAciCmd("ACI_HAL_TONE_STOP", "", false);
        assertEquals("OK", gui.nextValue(MDL_SET_ACI_CMD_EXECUTED));
        model.setValue(MDL_SET_SCRIPT_REGISTERING, "false");

        List<String> lines = Files.readAllLines(script);
        assertTrue(lines.get(0).startsWith("# Script recording starts on "));
        // The recording is opened and closed by a comment line on each side of the commands.
        assertEquals(List.of("Send(ACI_HAL_TONE_START;0x14;0x00)", "Wait(500)", "Send(ACI_HAL_TONE_STOP)"),
                lines.subList(1, 4));
        assertTrue(lines.get(4).startsWith("# Script recording ends on "));
    }

    @Test
    void scriptRunPassesOnlyWhenEveryCommandSucceeds() throws Exception {
        openDut();
        // channel 0x28 is out of range: the board answers with status 0x12
        for (String channel : List.of("0x14", "0x28")) {
            model.setValue(MDL_SET_SCRIPT_STARTED, "tone.txt");
            for (String name : List.of("ACI_HAL_TONE_START", "ACI_HAL_TONE_STOP")) {
                model.setValue(MDL_SET_SCRIPT_NEXT_LINE, name);
                controller.sendAciCmd(name, name.endsWith("START") ? " ; ; ;" + channel + ";0x00" : "", false);
                gui.next(MDL_SET_ACI_CMD_EXECUTED);
            }
            model.setValue(MDL_SET_SCRIPT_STOPPED, "");
            // The verdict is true only for the 0x14 run; with 0x28 the failing status of the start
            // command makes the run fail.
            assertEquals(Boolean.toString(channel.equals("0x14")), gui.nextValue(MDL_SET_SCRIPT_VERDICT_RESULT));
        }
    }

    @Test
    void aBoardThatDoesNotAnswerIsATimeOutOfTheDut() throws Exception {
        // The third board runs 802.15.4 firmware, so it never answers the version request.
        String silent = boards.port(2);
        model.setValue(MDL_SELECT_PORT_COM, silent);
        try {
            controller.openComPort(silent, "MODE_BLE", "DUT");
            // The timeout is reported as a DUT error carrying the port name.
            assertEquals(silent, gui.nextValue(enumErrId.MDL_ERROR_PI_TIMEOUT_DUT));
            controller.closeComPort(silent);
            gui.expect(MDL_SET_PORT_COM, "");
        } finally {
            // The selected port goes back to the DUT even if an assertion fails, so later tests
            // still use it.
            model.setValue(MDL_SELECT_PORT_COM, DUT);
        }
    }
}
