/*
 * Runs the GET_VERSIONS command object directly, without a manager, against a python process that
 * serves a pseudo-terminal and sends back the hex packets given on its command line. After
 * printing "ready", the process prints a hex line on stdout for each frame it receives, and the
 * tests read those lines to check what the command sent. The command publishes through an
 * ItfAciDataStream that only records log types and published versions. Each test opens the port
 * through the AciDeviceMaster singleton in getVersions, and stopDevice closes it and ends the
 * process.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ItfAciDataStream;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * GET_VERSIONS run on DtCmdAciAbstract and the device master against a serial device (a
 * pseudo-terminal, src/test/resources/aci_device.py) that answers with the packets given here.
 */
class DtCmdAciGetVersionsTest {

    /**
     * Used both as the pseudo-terminal name under /dev/ and as the COM PORT value.
     */
    private static final String PORT = "ttyACM310";

    /**
     * Set in getVersions, so stopDevice relies on every test having called it.
     */
    private Process device;
    private BufferedReader deviceOutput;
    /**
     * The typeToDisplay of each log call, in call order.
     */
    private final List<String> logTypes = new ArrayList<>();
    private final List<Version> publishedVersions = new ArrayList<>();

    /** The plugin's side: what the command publishes. */
    private final ItfAciDataStream plugin = new ItfAciDataStream() {
        @Override
        public void feedAciLogDataStream(String comPort, String typeToDisplay, AciResp aciResp) {
            logTypes.add(typeToDisplay);
        }

        @Override
        public void dtFeedAvailAciCmdsDataStream(String comPort, Version version) {
            publishedVersions.add(version);
        }

        @Override
        public DTDataStream getDataStream(String id) {
            return null;
        }
    };

    @AfterEach
    void stopDevice() throws Exception {
        // Closes the port in the singleton before ending the process, so the next test can open
        // the same port again.
        AciDeviceMaster.getAciDeviceMaster().closeDevice(PORT);
        device.destroy();
        device.waitFor(5, TimeUnit.SECONDS);
    }

    /** Runs GET_VERSIONS against the answers and returns the fields of its result. */
    private String[] getVersions(String... answers) throws Exception {
        // Each answer is one more argument, in the order the device is to send them.
        List<String> command = new ArrayList<>(List.of("python3", "src/test/resources/aci_device.py", "/dev/" + PORT));
        command.addAll(List.of(answers));
        device = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        deviceOutput = new BufferedReader(new InputStreamReader(device.getInputStream()));
        // The first line must be exactly "ready"; it is read before openDevice so the
        // pseudo-terminal exists when the port is opened.
        assertEquals("ready", deviceOutput.readLine());
        // An empty string means the open succeeded; the plugin given here receives the logs of
        // this port.
        assertEquals("", AciDeviceMaster.getAciDeviceMaster().openDevice(PORT, "DUT", plugin));

        ArrayList<DTCmdParameter> params = new ArrayList<>();
        params.add(new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, PORT));
        // A bare command with only a COM PORT parameter, built as the manager would hand it on.
        DTCommand cmd = new DTCommand("GET_VERSIONS", "", DTCommand.ResultType.TEXT, params);
        BlockingQueue<DTCommand> done = new LinkedBlockingQueue<>();
        cmd.addCommandEventListener(e -> done.add((DTCommand) e.getSource()));
        // newCopy gives a fresh instance, and initDtCmd runs it; its end is seen through the
        // listener above.
        ItfDtCmd dtCmd = new DtCmdAciGetVersions().newCopy();
        dtCmd.setDataStreamItf(plugin);
        dtCmd.initDtCmd(cmd);
        // Fails after 5 seconds without a result, then requires no error.
        assertNotNull(done.poll(5, TimeUnit.SECONDS), "no result");
        assertNull(cmd.getError());
        // The result is ";"-separated; both tests expect 10 fields.
        return cmd.getResult().split(";");
    }

    @Test
    void firstStackVersionIsReadFromTheLocalVersionAlone() throws Exception {
        // HCI version 0x08, revision 0x1011, manufacturer 0x0030
        String[] fields = getVersions("040E0C0101100008111008300034" + "12");
        // The first frame the device receives is the same for both versions.
        assertEquals("01011000", deviceOutput.readLine());
        // Each exchange logs twice: the name of the command sent, then the type of the answer.
        assertEquals(List.of("HCI_READ_LOCAL_VERSION_INFORMATION", "Command Complete"), logTypes);
        // The version is published once.
        assertEquals(List.of(Version.BLE_STACK_V1), publishedVersions);
        assertSame(Version.BLE_STACK_V1, AciDeviceMaster.getAciDeviceMaster().getVersion(PORT));
        // Field 4 is not checked.
        assertEquals(10, fields.length);
        // With only the local version read, device fields keep zero values and version fields read
        // "No information".
        assertEquals(List.of("Unknown device", "Device Id : 0x0", "Device Revision : 0x0", "Device package type : 0"),
                List.of(fields).subList(0, 4));
        assertEquals(List.of("CM4 version : No information", "CM0 version : No information",
                "CM0 Safeboot version : No information", "CM0 RSS version :  No information", "Stack info : 0x00"),
                List.of(fields).subList(5, 10));
    }

    @Test
    void thirdStackVersionAsksTheFirstCoreForTheDeviceInformation() throws Exception {
        // The answer to the second request; the inline comments give the field values it carries.
        String deviceInformation = "210E3E0162FD00"
                + "0120" + "9704" + "0A" + "01" + "00000000" + "00000000" + "000000000000000000000000"
                + "00000101" // safe boot 1.1.0
                + "00030201" + "00000000" // RSS 1.2.3, memory size
                + "02021101" + "00000000" // wireless firmware 1.17.2 build 2, memory size
                + "01000000" + "00000000" // stack type 0x01, reserved
                + "1F000201"; // application 1.2.0 branch b (no build)
        // HCI version 0x09, revision 0x001B
        String[] fields = getVersions("040E0C01011000091B0009300000" + "00", deviceInformation);
        assertEquals("01011000", deviceOutput.readLine());
        // A second request is sent only in this case, after the local version answer.
        assertEquals("2062fd00", deviceOutput.readLine());
        assertEquals(List.of("HCI_READ_LOCAL_VERSION_INFORMATION", "Command Complete", "VS_HCI_C1_DEVICE_INFORMATION",
                "Command Complete"), logTypes);
        assertEquals(List.of(Version.BLE_STACK_V3), publishedVersions);
        // Unlike the first version, these fields now come from the device information answer.
        assertEquals(List.of("Unknown device", "Device Id : 0x497", "Device Revision : 0x2001", "Device package type : a"),
                List.of(fields).subList(0, 4));
        // Here the RSS field has one space after the colon; the first-version text has two.
        assertEquals(List.of("CM4 version : 1.2.0/b", "CM0 version : 1.17.2.2", "CM0 Safeboot version : 1.1.0",
                "CM0 RSS version : 1.2.3", "Stack info : BLE_STANDARD"), List.of(fields).subList(5, 10));
    }
}
