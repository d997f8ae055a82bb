/*
 * Checks that AciCmd builds packets from a command name, a semicolon-separated value string and a
 * stack version, and that AciResp decodes a sent command back into named fields for the log.
 * Packets are compared as upper-case hex strings.
 */
package com.st.mtt.bletoolaciprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AciCmdTest {

    private static String raw(AciCmd cmd) {
        return HexFormat.of().withUpperCase().formatHex(cmd.getRawValue());
    }

    @Test
    void commandsBuiltFromUserValuesGoOnTheWireLittleEndian() {
        // vendor GATT command: handle, attribute handle, length, then the value as written
        assertEquals("011CFD070108" + "0E00" + "02" + "0100",
                raw(AciCmd.getAciCmd("ACI_GATT_WRITE_CHAR_VALUE", "0x0801;0x000E;0x02;0x0100", Version.BLE_STACK_V3)));
        // standard HCI command: opcode OGF 0x08 / OCF 0x1E
        assertEquals("011E2003132500", raw(AciCmd.getAciCmd("HCI_LE_TRANSMITTER_TEST", "0x13;0x25;0x00", Version.UNKNOWN)));
        // A command without values has a length byte of 00.
        assertEquals("01030C00", raw(AciCmd.getAciCmd("HCI_RESET", "", Version.BLE_STACK_V1)));
        // the stack version picks the variant: channel only on V1, channel and offset later
        assertEquals("0115FC0105", raw(AciCmd.getAciCmd("ACI_HAL_TONE_START", "0x05", Version.BLE_STACK_V1)));
        // The V3 variant takes two bytes, so its length is 02.
        assertEquals("0115FC020500", raw(AciCmd.getAciCmd("ACI_HAL_TONE_START", "0x05;0x00", Version.BLE_STACK_V3)));
        // the V3 device information request goes to the first core
        assertEquals("2062FD00", raw(new AciCmd(EGATTCmd.VS_HCI_C1_DEVICE_INFORMATION)));

        // The V3 variant given only one value throws, and so does an unknown name.
        assertThrows(IllegalArgumentException.class, () -> AciCmd.getAciCmd("ACI_HAL_TONE_START", "0x05", Version.BLE_STACK_V3));
        assertThrows(IllegalArgumentException.class, () -> AciCmd.getAciCmd("NO_SUCH_CMD", "", Version.UNKNOWN));
    }

    @Test
    void aSentCommandIsDecodedForTheLog() {
        // A 3-byte value with length 0x03 is used so that the decoded length and value can be told
        // apart.
        AciCmd cmd = AciCmd.getAciCmd("ACI_GATT_WRITE_CHAR_VALUE", "0x0801;0x000E;0x03;0x010203", Version.BLE_STACK_V3);
        AciResp resp = new AciResp(cmd);
        assertEquals(true, resp.isDecodedCmd());
        StringBuilder decoded = new StringBuilder();
        for (AciRespElement e : resp.getAciPacketResp()) {
            decoded.append(e.getParameters()).append('=').append(HexFormat.of().withUpperCase().formatHex(e.getValue())).append(' ');
        }
        // The opcode is shown as FD1C, not in wire order, while the other fields keep the byte
        // order in which they were sent.
        assertEquals("Op_Code=FD1C Connection_Handle=0801 Attr_Handle=000E Attribute_Val_Length=03 Attribute_Val=010203 ",
                decoded.toString());
        assertEquals("ACI_GATT_WRITE_CHAR_VALUE", resp.getAciPacketResp().get(0).getLiteral());
    }
}
