package com.st.mtt.bletoolrfplugin.ble;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AciRespManagerTest {

    private static AciResp frame(String hex) {
        return new AciResp(HexFormat.of().parseHex(hex), Version.BLE_STACK_V3);
    }

    /** status, event code name, sub-event name, connection handle, ecode */
    private static String answers(AciResp r) {
        return String.join("|", AciRespManager.getStatus(r), AciRespManager.getEventCodeName(r),
                AciRespManager.getSubEventCodeName(r), AciRespManager.getConnectionHandleValue(r),
                AciRespManager.getEcodeValue(r));
    }

    @Test
    void answersOnParsedFrames() {
        // Command Status of a create connection, refused (0x0C command disallowed)
        assertEquals("0x0C|Command Status|||", answers(frame("040F040C019CFC")));
        // LE Connection Complete, handle 0x0801
        assertEquals("0x00|LE Meta Event|HCI_LE_CONNECTION_COMPLETE_EVENT|0x0801|",
                answers(frame("043E13010001080000112233445566280000006400" + "00")));
        // GATT procedure complete: no Status field, which counts as success
        assertEquals("0x00|Vendor Specific Event||0x0801|0x0C10", answers(frame("04FF05100C010800")));
        // indication on handle 0x0801
        assertEquals("0x00|Vendor Specific Event||0x0801|0x0C0E", answers(frame("04FF0A0E0C01080E00030A0B0C")));
        // Disconnection Complete
        assertEquals("0x00|Disconnection Complete||0x0801|", answers(frame("0405040001081" + "6")));
        // write without response refused for lack of buffers
        assertEquals("0x64|Command Complete|||", answers(frame("040E040123FD64")));

        AciResp read = frame("04FF0A070C010803" + "AABBCC");
        assertEquals("0x0C07", AciRespManager.getEcodeValue(read));
        // read back in the text form a write takes (least significant byte first on the wire)
        assertEquals("0xCCBBAA", AciRespManager.getAttributeValue(read));
        assertEquals(true, AciRespManager.isEvent(read));
    }
}
