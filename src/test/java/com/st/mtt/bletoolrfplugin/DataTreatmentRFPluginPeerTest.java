package com.st.mtt.bletoolrfplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTProfile;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;
import com.st.mtt.datatreatmentmanager.DataTreatmentManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BLE peer jobs (advertising, beacons, scan, peer device, OTA) run as the Controller runs
 * them, through the manager and the plugin "BLE_PI": the DUT is the central, the TESTER a board
 * advertising, and a board run with the ota option an application that can be updated over the
 * air (one air).
 */
class DataTreatmentRFPluginPeerTest {

    private static final String DUT_PORT = "ttyACM55";
    private static final String TESTER_PORT = "ttyACM56";
    private static final String TESTER_ADDRESS = "0x0280E1AA0001";
    /** "ADV_DEV" */
    private static final String TESTER_NAME = "0x4144565F444556";
    private static final String APP_LABEL = "STM32WB P2P Server 1 / End Device 1 / Throughput Server / Cable Server";

    private static Process board;
    private static DataTreatmentManager manager;
    private static final Map<String, BlockingQueue<Map<String, String>>> streams = new HashMap<>();

    @BeforeAll
    static void startBoardsAndManager() throws Exception {
        board = new ProcessBuilder("python3", "stubs/board.py", "ble:/dev/" + DUT_PORT, "ble:/dev/" + TESTER_PORT,
                "ble,ota:/dev/ttyACM57").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "board not ready: " + ready);
        manager = new DataTreatmentManager(new DataTreatmentRFPlugin("BLE_PI"));
        new Thread(manager, "DTManager").start();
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
        assertEquals("OK", sendOk("OPEN_COM_PORT", DUT_PORT, "RF_Mode", "MODE_BLE", "Device_Role", "DUT"));
        assertEquals("OK", sendOk("OPEN_COM_PORT", TESTER_PORT, "RF_Mode", "MODE_BLE", "Device_Role", "TESTER"));
        sendOk("GET_VERSIONS", DUT_PORT);
        sendOk("GET_VERSIONS", TESTER_PORT);
    }

    @AfterAll
    static void stopBoardsAndManager() throws Exception {
        sendOk("CLOSE_COM_PORT", DUT_PORT);
        sendOk("CLOSE_COM_PORT", TESTER_PORT);
        manager.terminate();
        board.destroy();
        board.waitFor(5, TimeUnit.SECONDS);
    }

    /** No link, advertising or scan left for the next test. */
    @AfterEach
    void resetBoards() throws Exception {
        sendOk("HCI_RESET", DUT_PORT);
        sendOk("HCI_RESET", TESTER_PORT);
        streams.values().forEach(BlockingQueue::clear);
    }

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
        assertNotNull(done.poll(20, TimeUnit.SECONDS), id + " got no result");
        return cmd;
    }

    private static String sendOk(String id, String port, String... params) throws Exception {
        DTCommand cmd = send(id, port, params);
        assertEquals(null, cmd.getError(), id + " failed");
        return cmd.getResult();
    }

    private static Map<String, String> next(String stream, Predicate<Map<String, String>> wanted) throws Exception {
        while (true) {
            Map<String, String> values = streams.get(stream).poll(10, TimeUnit.SECONDS);
            assertNotNull(values, "no awaited update of " + stream);
            if (wanted.test(values)) {
                return values;
            }
        }
    }

    /** Values of one item in the updates the stream got so far (the commands publish before they end). */
    private static List<String> published(String stream, String item) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> update; (update = streams.get(stream).poll()) != null;) {
            values.add(update.get(item));
        }
        return values;
    }

    /** The TESTER advertises, connectable, with its address and name. */
    private static void advertise() throws Exception {
        assertEquals("OK", sendOk("ADVERTISING_INIT_DEVICE", TESTER_PORT, "PA_LEVEL", "1f",
                "Public Address of the device", TESTER_ADDRESS, "Device_Role", "1", "Service_Handle", "0x0001",
                "Dev_Name_Char_Handle", "0x0002", "Val_Offset", "0x00", "Local_Name_Length", "0x07", "Local_Name", TESTER_NAME));
        assertEquals("OK", sendOk("ADVERTISING_SETUP", TESTER_PORT, "Advertising_Event_Type", "0",
                "Adv_Interval_Min", "0x0800", "Adv_Interval_Max", "0x0800", "Own_Address_Type", "0", "Adv_Filter_Policy", "0",
                "Local_Name_Length", "0x08", "Local_Name", "0x09" + TESTER_NAME.substring(2), "Service_UUID_Length", "0x00",
                "Service_UUID_List", "", "Slave_Conn_Interval_Min", "0x0000", "Slave_Conn_Interval_Max", "0x0000",
                "Advertising_Data", "", "Advertising_Channel_Map", "7", "Peer_Address_Type", "0", "Peer_Address", ""));
        assertEquals("OK", sendOk("ADVERTISING_ENABLE", TESTER_PORT, "Enable_Advertise", "true"));
    }

    /** The devices the DUT's scan in that mode lists ("address - label"). */
    private static List<String> scan(String mode) throws Exception {
        streams.get("SCAN_SERVICES").clear();
        sendOk("SCAN_OTA_DEVICES", DUT_PORT, "HAL_WCD_Role", "2", "PA_LEVEL", "4", "GAP_Role", "0x04",
                "ASCII Name of the device (in hexa)", "0x4f54412055706461746572", "LE_Scan_Interval", "07D0",
                "LE_Scan_Window", "07D0", "Own_Address_Type", "1", "Filter_Duplicates", "1", "Ota_Scan_Mode", mode);
        return published("SCAN_SERVICES", "DEVICE_ID");
    }

    /** The ACI_LOGS literals of one packet, in order. */
    private static List<String> literals(Map<String, String> log) {
        List<String> literals = new ArrayList<>();
        for (int i = 0; log.containsKey("P" + i + "_Literal"); i++) {
            literals.add(log.get("P" + i + "_Literal"));
        }
        return literals;
    }

    @Test
    void advertisesAndSeesAPeerConnect() throws Exception {
        advertise();
        assertTrue(scan("All").contains(TESTER_ADDRESS + " - ADV_DEV"));
        streams.get("ACI_LOGS").clear();
        sendOk("PEER_CONNECT", DUT_PORT, "Peer_Address", TESTER_ADDRESS);
        // as the Model watches it: the connection's literal, then SUCCESS, on the advertiser's port
        List<String> connection = literals(next("ACI_LOGS", v -> TESTER_PORT.equals(v.get("COM PORT"))
                && literals(v).contains("HCI_LE_CONNECTION_COMPLETE_EVENT")));
        assertEquals("SUCCESS", connection.get(connection.indexOf("HCI_LE_CONNECTION_COMPLETE_EVENT") + 1));
    }

    @Test
    void connectsReadsWritesGetsNotificationsAndDisconnects() throws Exception {
        advertise();
        scan("All");
        GATTProfile profile = GATTProfile.buildFromJson(sendOk("PEER_CONNECT", DUT_PORT, "Peer_Address", TESTER_ADDRESS));
        // the profile: GAP and generic services, their characteristics, the configuration descriptor
        assertEquals(2, profile.getServices().size());
        assertTrue(profile.isMyServiceUUID("1800") && profile.isMyServiceUUID("FF00"));
        GATTServices service = profile.getServices().stream().filter(sv -> "FF00".equals(sv.getUUID())).findFirst().orElseThrow();
        GATTCharacteristics generic = service.getCharacteristicsList().get(0);
        assertEquals(List.of("FF01", "0005", "0006"), List.of(generic.getUuidOfCharacteristics(), generic.getCharHandle(),
                generic.getCharValueHandle()));
        assertEquals("0007", profile.getMyCharacteristicCCCDHandle("FF01"));
        // the device name written by the init; a value reads as a number, last byte first
        assertEquals("0x5645445F564441", sendOk("PEER_READ", DUT_PORT, "Peer_Address", TESTER_ADDRESS,
                "Peer_Charac_Handle", "0x0003"));

        assertEquals("OK", sendOk("PEER_WRITE", DUT_PORT, "Peer_Address", TESTER_ADDRESS, "Peer_Charac_Handle", "0x0006",
                "Peer_Charac_Data", "0x1234"));
        assertEquals("0x1234", sendOk("PEER_READ", DUT_PORT, "Peer_Address", TESTER_ADDRESS, "Peer_Charac_Handle", "0x0006"));
        // the device name is read only
        assertEquals("Error", send("PEER_WRITE", DUT_PORT, "Peer_Address", TESTER_ADDRESS, "Peer_Charac_Handle", "0x0003",
                "Peer_Charac_Data", "0x41").getError());

        assertEquals("OK", sendOk("PEER_NOTIFY", DUT_PORT, "Peer_Address", TESTER_ADDRESS, "Peer_Charac_Handle", "0x0006",
                "Peer_Charac_Config", "0x01"));
        sendOk("ACI_CMD", TESTER_PORT, "ACI_CMD_NAME", "ACI_GATT_UPDATE_CHAR_VALUE",
                "ACI_CMD_PARAMS", "0x0004;0x0005;0x00;0x01;0x5A", "ACI_CMD_ADJUST_PARAMS", "false");
        Map<String, String> notified = next("GATT_ATTRIBUTE_VALUE", v -> true);
        assertEquals("0x0006", notified.get("Attribute Handle"));
        assertEquals("0x5A", notified.get("Attribute Value"));

        assertEquals("OK", sendOk("PEER_DISCONNECT", DUT_PORT, "Peer_Address", TESTER_ADDRESS));
        assertEquals("Device not detected", send("PEER_READ", DUT_PORT, "Peer_Address", TESTER_ADDRESS,
                "Peer_Charac_Handle", "0x0006").getError());
    }

    @Test
    void beaconsOnlineAndOffline(@TempDir Path dir) throws Exception {
        // flags, then the complete local name "BEACON"
        String data = "0x0201060709424541434F4E";
        sendOk("CONFIGURE_ONLINE_BEACON", TESTER_PORT, "Device_Own_Address", "0xC0FFEE000001", "Own_Address_Type", "1",
                "PA_LEVEL", "1f", "Beacon_Data", data);
        assertTrue(scan("All").contains("0xC0FFEE000001 - BEACON"));

        Path file = dir.resolve("beacon.bin");
        sendOk("CONFIGURE_OFFLINE_BEACON", "", "Device_Own_Address", "0xC0FFEE000001", "Own_Address_Type", "1",
                "PA_LEVEL", "1f", "Beacon_Data", data, "File Name", file.toString(), "Beacon_Extension", "1");
        assertArrayEquals(new byte[] { 1, 1, 0, 0, (byte) 0xEE, (byte) 0xFF, (byte) 0xC0, 0x1F, 1, 11, 2, 1, 6, 7, 9,
                'B', 'E', 'A', 'C', 'O', 'N' }, Files.readAllBytes(file));
    }

    @Test
    void scansForOtaDevicesInEachMode() throws Exception {
        advertise();
        List<String> all = scan("All");
        assertTrue(all.contains(TESTER_ADDRESS + " - ADV_DEV"), all.toString());
        String ota = all.stream().filter(d -> d.endsWith(" - " + APP_LABEL)).findFirst().orElseThrow();
        // by the manufacturer data, then by the OTA service of the profile
        assertEquals(List.of(ota), scan("Adv"));
        assertEquals(List.of(ota), scan("Profile"));
    }

    @Test
    void configuresAnOtaDeviceAndFlashesCpu1(@TempDir Path dir) throws Exception {
        advertise();
        String app = scan("All").stream().filter(d -> d.endsWith(" - " + APP_LABEL)).findFirst().orElseThrow();
        byte[] image = new byte[1000];
        new Random(12).nextBytes(image);
        Path file = dir.resolve("image.bin");
        Files.write(file, image);
        // a device without the OTA reboot request is refused
        assertEquals("Device not detected", send("CONFIGURE_OTA_DEVICE", DUT_PORT, "ASCII Name of the device (in hexa)",
                TESTER_ADDRESS, "File Name", file.toString(), "Ota_Flash_Base_Address", "0x08007000").getError());

        String loader = sendOk("CONFIGURE_OTA_DEVICE", DUT_PORT, "ASCII Name of the device (in hexa)", app.split(" - ")[0],
                "File Name", file.toString(), "Ota_Flash_Base_Address", "0x08007000");
        assertEquals(app.split(" - ")[0] + " - STM32WB FW Update OTA Application", loader);
        streams.get("ACI_LOGS").clear();
        assertEquals("OK", sendOk("FLASH_OTA_DEVICE", DUT_PORT, "ASCII Name of the device (in hexa)", loader.split(" - ")[0],
                "File Name", file.toString(), "Ota_Flash_Base_Address", "0x08007000", "Ota_Cpu_Target", "Ota_CPU1"));
        List<String> progress = published("OTA_FLASH_PROGRESS", "Flash_Progress");
        assertEquals("2", progress.get(0));
        assertEquals("100", progress.get(progress.size() - 1));
        assertEquals(50, progress.size());
        // the end indication: CRC-32 and size of the image the loader got
        CRC32 crc = new CRC32();
        crc.update(image);
        assertEquals(String.format("0x%08X%08X", crc.getValue(), image.length),
                published("GATT_ATTRIBUTE_VALUE", "Attribute Value").get(0));
        // the transmit buffers ran out and the writes waited for free ones
        List<Map<String, String>> logs = new ArrayList<>();
        streams.get("ACI_LOGS").drainTo(logs);
        assertTrue(logs.stream().anyMatch(v -> literals(v).contains("ACI_GATT_TX_POOL_AVAILABLE_EVENT")), "no wait");
    }
}
