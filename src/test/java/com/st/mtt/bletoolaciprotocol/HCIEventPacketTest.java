/*
 * Checks how HCIEventPacket decodes raw HCI event frames into three lists read at the same index:
 * parameter names, byte values and literal names. Each test builds a frame byte by byte as the
 * standard layout gives it: packet indicator, event code, parameter total length, then the
 * parameters. The frame is decoded for a given stack Version and the result is checked against the
 * names, values and literals it yields. Later tests check the opcode arithmetic of HCICmdPacket
 * and cross-check the command, event and parameter enums against each other.
 */
package com.st.mtt.bletoolaciprotocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class HCIEventPacketTest {

    /**
     * The cast keeps only the low 8 bits of each int, so tests can write unsigned bytes such as
     * 0xFC (stored as -4) and lengths up to 255.
     */
    private static byte[] frame(int... bytes) {
        byte[] raw = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            raw[i] = (byte) bytes[i];
        }
        return raw;
    }

    /**
     * The parameter, value and literal lists are read at the same index, so these helpers rely on
     * the parser keeping them in step; the assertion lists every known name when one is missing.
     */
    private static byte[] value(HCIEventPacket p, String name) {
        int i = p.getHCIEventParameterList().indexOf(name);
        assertTrue(i >= 0, "no parameter " + name + " in " + p.getHCIEventParameterList());
        return p.getHCIEventValueList().get(i);
    }

    /**
     * There is no presence check here: a missing name gives indexOf -1, and get(-1) then throws
     * IndexOutOfBoundsException.
     */
    private static String literal(HCIEventPacket p, String name) {
        return p.getHCIEventLiteralList().get(p.getHCIEventParameterList().indexOf(name));
    }

    @Test
    void localVersionCommandCompleteGivesTheFieldsTheVersionJobReads() {
        // 0x04 is the event indicator and 0x0E is Command Complete; 0x0C gives 12 parameter bytes:
        // count 0x01, opcode bytes 0x01 0x10 (0x1001), status 0x00, then eight return bytes.
        HCIEventPacket p = new HCIEventPacket(
                frame(0x04, 0x0E, 0x0C, 0x01, 0x01, 0x10, 0x00, 0x09, 0x18, 0x00, 0x09, 0x30, 0x00, 0x34, 0x12),
                Version.UNKNOWN);
        assertEquals(EHCIEvents.HCI_COMMAND_COMPLETE_EVENT, p.getHCIEvent());
        assertEquals(EHCIPacketIndicator.HCI_EVENT_PACKET, p.getPacketType());
        assertEquals(List.of("Num_HCI_Command_Packets", "Command_Opcode", "Status", "HCI_Version", "HCI_Revision",
                "LMP/PAL_Version", "Manufacturer_Name", "LMP/PAL_Subversion"), p.getHCIEventParameterList());
        assertEquals("HCI_READ_LOCAL_VERSION_INFORMATION", literal(p, "Command_Opcode"));
        assertEquals("SUCCESS", literal(p, "Status"));
        assertArrayEquals(frame(0x09), value(p, "HCI_Version"));
        // Multi-byte fields arrive least significant byte first and are reversed on storage, so
        // the wire bytes 0x18 0x00 become {0x00, 0x18}.
        assertArrayEquals(frame(0x00, 0x18), value(p, "HCI_Revision"), "values are stored most significant byte first");
        assertArrayEquals(frame(0x00, 0x30), value(p, "Manufacturer_Name"));
        // The last wire bytes 0x34 0x12 come back as {0x12, 0x34}.
        assertArrayEquals(frame(0x12, 0x34), value(p, "LMP/PAL_Subversion"));
    }

    @Test
    void halCommandCompleteDecodesTheDeclaredReturnList() {
        // The opcode is 0xFC14, and its four return bytes 0x10 0x27 0x00 0x00 are stored reversed
        // as 0x00002710.
        HCIEventPacket counter = new HCIEventPacket(
                frame(0x04, 0x0E, 0x08, 0x01, 0x14, 0xFC, 0x00, 0x10, 0x27, 0x00, 0x00), Version.BLE_STACK_V3);
        assertEquals("ACI_HAL_LE_TX_TEST_PACKET_NUMBER", literal(counter, "Command_Opcode"));
        assertArrayEquals(frame(0x00, 0x00, 0x27, 0x10), value(counter, "Packet_Counter"));

        // The event mask command returns Status only.
        HCIEventPacket mask = new HCIEventPacket(frame(0x04, 0x0E, 0x04, 0x01, 0x1A, 0xFC, 0x00), Version.BLE_STACK_V3);
        // No name follows Status, because the length byte 0x04 covers only the count, the two
        // opcode bytes and the status.
        assertEquals(List.of("Num_HCI_Command_Packets", "Command_Opcode", "Status"), mask.getHCIEventParameterList());

        // The power manager debug command takes no parameters and returns three counts.
        assertNull(EHalCmd.ACI_HAL_GET_PM_DEBUG_INFO.getCmdParam());
        // Length 0x0A is 10 bytes: count, opcode 0xFC30, status, then three two-byte counts. The
        // checked value {0x00, 0x03} comes from the last pair, 0x03 0x00.
        HCIEventPacket pm = new HCIEventPacket(
                frame(0x04, 0x0E, 0x0A, 0x01, 0x30, 0xFC, 0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00), Version.BLE_STACK_V3);
        assertArrayEquals(frame(0x00, 0x03), value(pm, "Allocated_MBlocks"));
    }

    @Test
    void commandStatusNamesTheVendorCommandAndCarriesNoReturnList() {
        // In Command Status the status byte comes before the count, unlike Command Complete; the
        // opcode here is 0xFC9C.
        HCIEventPacket p = new HCIEventPacket(frame(0x04, 0x0F, 0x04, 0x00, 0x01, 0x9C, 0xFC), Version.BLE_STACK_V3);
        assertEquals(List.of("Status", "Num_HCI_Command_Packets", "Command_Opcode"), p.getHCIEventParameterList());
        assertEquals("SUCCESS", literal(p, "Status"));
        assertEquals("ACI_GAP_CREATE_CONNECTION", literal(p, "Command_Opcode"));
    }

    @Test
    void encryptionKeyRefreshCompleteHoldsStatusAndHandleOnly() {
        // Event 0x30 with 3 bytes: status 0x00, then the handle 0x01 0x08, stored as {0x08, 0x01}.
        HCIEventPacket p = new HCIEventPacket(frame(0x04, 0x30, 0x03, 0x00, 0x01, 0x08), Version.BLE_STACK_V3);
        assertEquals(List.of("Status", "Connection_Handle"), p.getHCIEventParameterList());
        assertArrayEquals(frame(0x08, 0x01), value(p, "Connection_Handle"));
    }

    @Test
    void leConnectionCompleteGivesTheHandleThePeerClassesMatch() {
        // LE Meta event 0x3E with 19 bytes: subevent 0x01, status, handle, two single bytes, the
        // six-byte address (reversed on storage), three two-byte fields and the one-byte clock
        // accuracy, for 1+1+2+1+1+6+2+2+2+1 = 19.
        HCIEventPacket p = new HCIEventPacket(frame(0x04, 0x3E, 0x13, 0x01, 0x00, 0x01, 0x08, 0x00, 0x00,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x28, 0x00, 0x00, 0x00, 0x64, 0x00, 0x01), Version.BLE_STACK_V3);
        assertEquals(EHCIEventsLeMeta.HCI_LE_CONNECTION_COMPLETE_EVENT.name(), literal(p, "Subevent_code"));
        assertEquals("SUCCESS", literal(p, "Status"));
        assertArrayEquals(frame(0x08, 0x01), value(p, "Connection_handle"));
        assertArrayEquals(frame(0x66, 0x55, 0x44, 0x33, 0x22, 0x11), value(p, "Peer_Address"));
        assertArrayEquals(frame(0x01), value(p, "Master_Clock_Accuracy"));
        // PeerDeviceConnect matches each parameter name with the constant names, ignoring case.
        for (String name : p.getHCIEventParameterList()) {
            // Each decoded name must match some constant ignoring case, because names such as
            // Connection_handle differ only in case from the constant spellings.
            assertTrue(Arrays.stream(EHciEventParameters.values()).anyMatch(c -> c.name().equalsIgnoreCase(name)), name);
        }
    }

    @Test
    void serviceDiscoveryEventLongerThan127BytesIsReadWhole() {
        // 20 entries of 7 bytes give a 140-byte list. The length byte 6 + 140 = 146 is above 127,
        // so the parser must read it unsigned, not as the signed byte -110.
        int listLength = 7 * 20;
        int[] raw = new int[9 + listLength];
        // After the length come the event code 0x0C0A (low byte first), handle 0x0801, the byte 20
        // and the byte 140, which matches 2+2+1+1+140 = 146.
        int[] head = {0x04, 0xFF, 6 + listLength, 0x0A, 0x0C, 0x01, 0x08, 20, listLength};
        System.arraycopy(head, 0, raw, 0, head.length);
        for (int i = 0; i < listLength; i++) {
            raw[9 + i] = i;
        }
        HCIEventPacket p = new HCIEventPacket(frame(raw), Version.BLE_STACK_V3);
        assertEquals("ACI_ATT_READ_BY_GROUP_TYPE_RESP_EVENT", literal(p, "Ecode"));
        assertArrayEquals(frame(0x08, 0x01), value(p, "Connection_Handle"));
        assertArrayEquals(frame(20), value(p, "attribute_data_length"));
        byte[] list = value(p, "attribute_data_list");
        assertEquals(listLength, list.length);
        // The list is stored reversed like every other value, so its first byte is the last wire
        // byte, 139, and its last byte is the first wire byte, 0.
        assertEquals((byte) (listLength - 1), list[0]);
        assertEquals(0, list[listLength - 1]);
        // The service parser keeps the last constant whose name matches ignoring case.
        String kept = null;
        // Several constants match "Connection_Handle" ignoring case; with last-wins, the enum
        // order decides that Connection_handle is the one kept.
        for (EHciEventParameters c : EHciEventParameters.values()) {
            if ("Connection_Handle".equalsIgnoreCase(c.getName())) {
                kept = c.getName();
            }
        }
        assertEquals("Connection_handle", kept);
    }

    @Test
    void shortCommandCompleteAndUnknownCodesStillParse() {
        // The frame ends right after status 0x00 for opcode 0x201F, yet Number_Of_Packets is still
        // listed, with a single zero byte.
        HCIEventPacket shortCc = new HCIEventPacket(frame(0x04, 0x0E, 0x04, 0x01, 0x1F, 0x20, 0x00), Version.BLE_STACK_V3);
        assertEquals("HCI_LE_TEST_END", literal(shortCc, "Command_Opcode"));
        assertArrayEquals(frame(0x00), value(shortCc, "Number_Of_Packets"));

        // The opcode 0xFD7F has no table entry, so it falls back to DEFAULT_CMD and the list keeps
        // only the count and the opcode, with no Status.
        HCIEventPacket unknownOpcode = new HCIEventPacket(frame(0x04, 0x0E, 0x04, 0x01, 0x7F, 0xFD, 0x00), Version.BLE_STACK_V3);
        assertEquals("DEFAULT_CMD", literal(unknownOpcode, "Command_Opcode"));
        assertEquals(2, unknownOpcode.getHCIEventParameterList().size());

        // The event code 0x57 is not in the table: the packet still builds, with EVT_LE_UNKNOW and
        // no parameters.
        HCIEventPacket unknownEvent = new HCIEventPacket(frame(0x04, 0x57, 0x02, 0xAA, 0xBB), Version.BLE_STACK_V3);
        assertEquals(EHCIEvents.EVT_LE_UNKNOW, unknownEvent.getHCIEvent());
        assertTrue(unknownEvent.getHCIEventParameterList().isEmpty());
    }

    @Test
    void opcodesFollowTheHciAndVendorSchemes() {
        // Standard HCI opcodes are OGF << 10 | OCF, so a value of 0x1001 means an OGF of 0x04 and
        // an OCF of 0x001.
        assertEquals(0x1001, HCICmdPacket.getOpCode(EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION.getOGF(),
                EHciCmd.HCI_READ_LOCAL_VERSION_INFORMATION.getOCF()));
        assertEquals(0xFC16, HCICmdPacket.getVendorOpCode(EHalCmd.ACI_HAL_TONE_STOP.getCGID(), EHalCmd.ACI_HAL_TONE_STOP.getCID()));
        assertEquals(0xFD12, HCICmdPacket.getVendorOpCode(EGATTCmd.ACI_GATT_DISC_ALL_PRIMARY_SERVICES.getCGID(),
                EGATTCmd.ACI_GATT_DISC_ALL_PRIMARY_SERVICES.getCID()));
        // A command packet is serialised as indicator 0x01, opcode 0xFD25 low byte first, length
        // 0x02, then the parameters unchanged.
        assertArrayEquals(frame(0x01, 0x25, 0xFD, 0x02, 0x01, 0x08),
                new HCICmdPacket(EGATTCmd.ACI_GATT_CONFIRM_INDICATION.getPacketType(), 0xFD25, frame(0x01, 0x08)).getRawValue());
    }

    /**
     * Every command the tool lists has a table entry, and the opcode of each entry decodes back to
     * its name for its own stack version, with all its parameter names known.
     */
    @Test
    void everyListedCommandHasAnEntryThatDecodesBackFromItsOpcode() {
        // Each entry holds name, opcode, version and command parameter names; version-selector
        // constants are skipped because they stand for no opcode of their own.
        List<Object[]> entries = new ArrayList<>(); // name, opcode, version, command parameter names
        for (EHciCmd c : EHciCmd.values()) {
            if (!c.isVersionSelector()) {
                entries.add(new Object[] {c.getName(), HCICmdPacket.getOpCode(c.getOGF(), c.getOCF()), c.getVersion(), c.getCmdParamName()});
            }
        }
        for (EGAPCmd c : EGAPCmd.values()) {
            if (!c.isVersionSelector()) {
                entries.add(new Object[] {c.getName(), HCICmdPacket.getVendorOpCode(c.getCGID(), c.getCID()), c.getVersion(), c.getCmdParamName()});
            }
        }
        for (EGATTCmd c : EGATTCmd.values()) {
            if (!c.isVersionSelector()) {
                entries.add(new Object[] {c.getName(), HCICmdPacket.getVendorOpCode(c.getCGID(), c.getCID()), c.getVersion(), c.getCmdParamName()});
            }
        }
        // DEFAULT_CMD is the fallback for unknown opcodes, so it cannot be expected to decode back
        // to its own name.
        entries.removeIf(e -> "DEFAULT_CMD".equals(e[0]));
        for (Object[] e : entries) {
            int opCode = (Integer) e[1];
            // A length of 3 covers only the count and the opcode, which is split low byte first
            // (opCode >> 8 is the high byte, since the opcode fits 16 bits). It is decoded under
            // the command's own Version, because the tables differ by version.
            HCIEventPacket p = new HCIEventPacket(frame(0x04, 0x0E, 0x03, 0x01, opCode & 0xFF, opCode >> 8), (Version) e[2]);
            assertEquals(e[0], literal(p, "Command_Opcode"), String.format("opcode 0x%04X", opCode));
        }
        for (EAciCmd cmd : EAciCmd.values()) {
            String n = cmd.name();
            if (n.startsWith("HCI_") || n.startsWith("ACI_GAP_") || n.startsWith("ACI_GATT_") || n.startsWith("ACI_ATT_")
                    || n.startsWith("VS_HCI_C1_")) {
                // Every EAciCmd with one of these prefixes must match an entry by getName, so a
                // command listed in the tool cannot lack a decoding table entry.
                assertTrue(entries.stream().anyMatch(e -> e[0].equals(cmd.getName())), n);
            }
        }
        for (EGATTEvent event : EGATTEvent.values()) {
            for (String name : event.getEventParam() == null ? new String[0] : event.getEventParam()) {
                // valueOf is exact and case-sensitive and throws IllegalArgumentException for an
                // unknown name, so every GATT event parameter name must be spelled exactly as an
                // EHciEventParameters constant.
                EHciEventParameters.valueOf(name);
            }
        }
    }
}
