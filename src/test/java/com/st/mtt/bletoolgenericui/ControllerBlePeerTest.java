package com.st.mtt.bletoolgenericui;

import static com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE peer jobs (advertising, beacons, scan, peer device, OTA) through the Controller methods
 * the GUI calls, read from what reaches the GUI model: the DUT is the central; a second tool (its
 * own Controller and GUI model) drives the PEER board, which advertises; a board run with the ota
 * option is an application that can be updated over the air (one air).
 */
class ControllerBlePeerTest {

    private static final String PEER_ADDRESS = "0x0280E1AA0001";
    /** "ADV_DEV" */
    private static final String PEER_NAME = "0x4144565F444556";
    private static final String APP_LABEL = ConstantsDef.ST_DEVICE_NAME_TABLE.getDeviceName((byte) 0x83);

    private static StandInBoards boards;
    private static Controller controller;
    private static Controller peerSide;
    private static final RecordingModel gui = new RecordingModel();
    private static final RecordingModel peerGui = new RecordingModel();

    @BeforeAll
    static void startBoardsAndControllers() throws Exception {
        boards = new StandInBoards(6, "ble", "ble", "ble,ota");
        controller = start(gui, boards.port(0), "DUT");
        // one DUT per JVM: the second tool's board opens as the tester
        peerSide = start(peerGui, boards.port(1), "TESTER");
    }

    private static Controller start(RecordingModel recording, String port, String role) throws Exception {
        Controller started = new Controller();
        started.init(recording);
        started.getModel().setValue(MDL_SET_MODE, "MODE_BLE");
        started.getModel().setValue(MDL_SELECT_PORT_COM, port);
        started.setMode(ModelAbstract.ToolMode.BLE);
        started.openComPort(port, "MODE_BLE", role);
        assertTrue(recording.nextValue(MDL_SET_VERSION).contains("Device Id : 0x495"));
        return started;
    }

    @AfterAll
    static void stopBoardsAndControllers() throws Exception {
        close(controller, gui);
        close(peerSide, peerGui);
        boards.close();
    }

    /** Closes the board of the tool: the ACI device roles are free for the next test class. */
    private static void close(Controller started, RecordingModel recording) throws Exception {
        if (started != null) {
            started.closeComPort(started.getModel().getComPortSelected());
            recording.expect(MDL_SET_PORT_COM, "");
            started.closeDataTreatment();
        }
    }

    /** No link, advertising or scan left for the next test. */
    @AfterEach
    void resetBoards() throws Exception {
        controller.resetHwAction();
        gui.expect(MDL_CMD_DONE, "HCI_RESET");
        peerSide.resetHwAction();
        peerGui.expect(MDL_CMD_DONE, "HCI_RESET");
        gui.clear();
        peerGui.clear();
    }

    /** The PEER advertises, connectable, with its address and name. */
    private static void advertise() throws Exception {
        peerSide.advertisingInitDevice(0x1f, PEER_ADDRESS, 1, "0x0001", "0x0002", "0x00", "0x07", PEER_NAME);
        assertEquals("OK", peerGui.nextValue(MDL_ADVERTISING_INITIALIZED));
        peerSide.advertisingSetup(0, "0x0800", "0x0800", "0", "0", "0x08", "0x09" + PEER_NAME.substring(2), "0x00", "",
                "0x0000", "0x0000", "", 7, "0", "");
        assertEquals("OK", peerGui.nextValue(MDL_ADVERTISING_SETUP));
        peerSide.advertisingEnable(true);
        assertEquals("OK", peerGui.nextValue(MDL_ADVERTISING_ENABLE));
    }

    /** The devices ("address - label") the DUT's scan lists, with (adv) or without filter. */
    private static List<String> scan(boolean adv, boolean service) throws Exception {
        gui.clear();
        controller.scanOtaDevices(adv, service);
        gui.expect(MDL_SCAN_CMD_DONE, "SCAN_OTA_DEVICES");
        List<String> devices = new ArrayList<>();
        while (true) {
            RecordingModel.Post post = gui.poll(MDL_SET_OTA_DEVICES);
            if (post == null) {
                return devices;
            }
            devices.add(post.value());
        }
    }

    @Test
    void advertisesAndSeesAPeerConnectAndLeave() throws Exception {
        advertise();
        List<String> devices = scan(false, false);
        assertTrue(devices.contains(PEER_ADDRESS + " - ADV_DEV"), devices.toString());
        controller.connectDevice(PEER_ADDRESS);
        assertEquals("true", gui.nextValue(MDL_PEER_CONNECTED));
        assertEquals("true", peerGui.nextValue(MDL_ADVERTISING_RESPONSE));
        controller.disconnectRemote(PEER_ADDRESS);
        assertEquals("false", gui.nextValue(MDL_PEER_CONNECTED));
        assertEquals("false", peerGui.nextValue(MDL_ADVERTISING_RESPONSE));
    }

    @Test
    void connectsReadsWritesGetsNotificationsAndDisconnects() throws Exception {
        advertise();
        scan(false, false);
        controller.connectDevice(PEER_ADDRESS);
        GATTProfile profile = GATTProfile.buildFromJson(gui.nextValue(MDL_PEER_PROFILE));
        assertEquals("true", gui.nextValue(MDL_PEER_CONNECTED));
        // the profile: GAP and generic services, their characteristics, the configuration descriptor
        assertEquals(2, profile.getServices().size());
        assertTrue(profile.isMyServiceUUID("1800") && profile.isMyServiceUUID("FF00"));
        GATTServices service = profile.getServices().stream().filter(sv -> "FF00".equals(sv.getUUID())).findFirst()
                .orElseThrow();
        GATTCharacteristics generic = service.getCharacteristicsList().get(0);
        assertEquals(List.of("FF01", "0005", "0006"), List.of(generic.getUuidOfCharacteristics(),
                generic.getCharHandle(), generic.getCharValueHandle()));
        assertEquals("0007", profile.getMyCharacteristicCCCDHandle("FF01"));
        // the device name written by the init; a value reads as a number, last byte first
        controller.readCharac(PEER_ADDRESS, "0x0003");
        assertEquals("0x5645445F564441", gui.nextValue(MDL_CHARAC_VALUE));

        controller.writeCharac(PEER_ADDRESS, "0x0006", "0x1234");
        gui.expect(MDL_CMD_DONE, "PEER_WRITE");
        controller.readCharac(PEER_ADDRESS, "0x0006");
        assertEquals("0x1234", gui.nextValue(MDL_CHARAC_VALUE));
        // the device name is read only
        controller.writeCharac(PEER_ADDRESS, "0x0003", "0x41");
        assertEquals(boards.port(0), gui.nextValue(enumErrId.MDL_ERROR_UNDEFINED));

        controller.notifyCharac(PEER_ADDRESS, "0x0006", ModelAbstract.RegisterType.NOTIFY);
        gui.expect(MDL_CMD_DONE, "PEER_NOTIFY");
        peerSide.sendAciCmd("ACI_GATT_UPDATE_CHAR_VALUE", " ; ; ;0x0004;0x0005;0x00;0x01;0x5A", false);
        assertEquals("0x0006;0x5A", gui.nextValue(MDL_ATTRIBUTE_VALUE_NOTIFY));

        controller.disconnectRemote(PEER_ADDRESS);
        assertEquals("false", gui.nextValue(MDL_PEER_CONNECTED));
        assertEquals("", gui.nextValue(MDL_PEER_PROFILE));
        controller.readCharac(PEER_ADDRESS, "0x0006");
        assertEquals(boards.port(0), gui.nextValue(enumErrId.MDL_ERROR_UNDEFINED));
    }

    @Test
    void beaconsOnlineAndOffline(@TempDir Path dir) throws Exception {
        // flags, then the complete local name "BEACON"
        String data = "0x0201060709424541434F4E";
        peerSide.configureOnLineBeacon("0xC0FFEE000001", "1", 0x1f, data);
        peerGui.expect(MDL_BEACON_DEVICE_CONFIGURED, "CONFIGURE_ONLINE_BEACON");
        assertTrue(scan(false, false).contains("0xC0FFEE000001 - BEACON"));

        Path file = dir.resolve("beacon.bin");
        peerSide.configureOffLineBeacon(file.toString(), true, "0xC0FFEE000001", "1", 0x1f, data);
        peerGui.expect(MDL_BEACON_DEVICE_CONFIGURED, "CONFIGURE_OFFLINE_BEACON");
        assertArrayEquals(new byte[] { 1, 1, 0, 0, (byte) 0xEE, (byte) 0xFF, (byte) 0xC0, 0x1F, 1, 11, 2, 1, 6, 7, 9,
                'B', 'E', 'A', 'C', 'O', 'N' }, Files.readAllBytes(file));
    }

    @Test
    void scansForOtaDevicesInEachMode() throws Exception {
        advertise();
        List<String> all = scan(false, false);
        assertTrue(all.contains(PEER_ADDRESS + " - ADV_DEV"), all.toString());
        String ota = all.stream().filter(d -> d.endsWith(" - " + APP_LABEL)).findFirst().orElseThrow();
        // by the manufacturer data, then by the OTA service of the profile
        assertEquals(List.of(ota), scan(true, false));
        assertEquals(List.of(ota), scan(false, true));
    }

    @Test
    void configuresAnOtaDeviceAndFlashesCpu1WithProgressToTheEnd(@TempDir Path dir) throws Exception {
        advertise();
        String app = scan(false, false).stream().filter(d -> d.endsWith(" - " + APP_LABEL)).findFirst().orElseThrow();
        byte[] image = new byte[1000];
        new Random(12).nextBytes(image);
        Path file = dir.resolve("image.bin");
        Files.write(file, image);
        Model model = controller.getModel();
        model.setValue(MDL_SET_OTA_FILE_PATH, file.toString());
        model.setValue(MDL_SET_OTA_BASE_ADDRESS, "08007000");
        // a device without the OTA reboot request is refused
        model.setValue(MDL_SET_OTA_DEVICE_NAME, PEER_ADDRESS + " - ADV_DEV");
        controller.configureOtaDevices();
        assertEquals("Device not detected", gui.nextValue(MDL_OTA_ABORTED));

        model.setValue(MDL_SET_OTA_DEVICE_NAME, app);
        controller.configureOtaDevices();
        gui.next(MDL_OTA_DEVICE_CONFIGURED);
        gui.clear();
        controller.flashOtaDevices("Ota_CPU1");
        gui.next(MDL_OTA_DEVICE_FLASHED);
        List<String> progress = new ArrayList<>();
        for (RecordingModel.Post post; (post = gui.poll(MDL_SET_OTA_FLASH_PROGRESS)) != null;) {
            progress.add(post.value());
        }
        assertEquals("2", progress.get(0));
        assertEquals("100", progress.get(progress.size() - 1));
        assertEquals(50, progress.size());
        // the loader's end indication: CRC-32 and size of the image it got
        CRC32 crc = new CRC32();
        crc.update(image);
        assertTrue(gui.nextValue(MDL_ATTRIBUTE_VALUE_NOTIFY).endsWith(String.format(";0x%08X%08X", crc.getValue(),
                image.length)));
        // the transmit buffers ran out and the writes waited for free ones
        List<String> literals = new ArrayList<>();
        for (RecordingModel.Post post; (post = gui.poll(MDL_SET_ACI_LOG_LITERAL)) != null;) {
            literals.add(post.value());
        }
        assertTrue(literals.contains("ACI_GATT_TX_POOL_AVAILABLE_EVENT"), literals.toString());
    }
}
