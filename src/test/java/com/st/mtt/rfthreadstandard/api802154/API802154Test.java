/*
 * Checks that API802154 reads its command XML from the folder named by the BackupPath system
 * property. It picks version V0.0.2, maps command ids to that version's raw text, and decodes CLI
 * lines into echo names, error messages and the completeness of a response. A second test builds
 * it with no property set and only requires that no exception escapes.
 */
package com.st.mtt.rfthreadstandard.api802154;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class API802154Test {

    /**
     * The handshake line passed to the constructor.
     */
    private static final String VERSION_LINE = "PHY valid CLI version : v1.8.0";

    /**
     * Two versions, with a different raw text for RX_stop in each. The events exist only in
     * V0.0.2; rxstop has two response lines with fields marked [%...%] and one error value, while
     * rxstart has no response lines.
     */
    private static final String XML = "<Elements>"
            + "<Versions><Version versionNB=\"V0.0.1\"/><Version versionNB=\"V0.0.2\"/></Versions>"
            + "<Commands>"
            + "<Cmd versionNB=\"V0.0.1\"><CMD_ID>RX_stop</CMD_ID><CMD_RAW>old_rxstop</CMD_RAW></Cmd>"
            + "<Cmd versionNB=\"V0.0.2\"><CMD_ID>RX_stop</CMD_ID><CMD_RAW>rxstop</CMD_RAW></Cmd>"
            + "</Commands>"
            + "<Events><Event versionNB=\"V0.0.2\"><EVENT_ID>rxstop</EVENT_ID><EVENT_NAME>Stop RX</EVENT_NAME>"
            + "<EVENT_DESC>Stops the receiver</EVENT_DESC>"
            + "<EVENT_RAW>Result: [%Result%]</EVENT_RAW>"
            + "<EVENT_RAW>Frames received: [%frameReceived%] [End]</EVENT_RAW>"
            + "<EventFields><Field><FIELD_NAME>Result</FIELD_NAME>"
            + "<ErrorValue value=\"NO_FRAME\"><ERROR_MSG>RX_NO_FRAME_RECEIVED.</ERROR_MSG>"
            + "<ERROR_STATUS>false</ERROR_STATUS></ErrorValue></Field></EventFields>"
            + "</Event><Event versionNB=\"V0.0.2\"><EVENT_ID>rxstart</EVENT_ID><EVENT_NAME>Start RX</EVENT_NAME>"
            + "</Event></Events></Elements>";

    @AfterEach
    void clearBackupPath() {
        // Cleared so a later test does not read this folder.
        System.clearProperty("BackupPath");
    }

    @Test
    void commandXmlIsReadIntoTheModel(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("802-15-4-RFAPI.xml"), XML);
        System.setProperty("BackupPath", dir.toString());

        API802154 api = new API802154(VERSION_LINE);

        assertEquals("V0.0.2", api.getAPIVersion());
        // The raw text comes from the chosen version, not old_rxstop.
        assertEquals("rxstop", api.getAPIRaw("RX_stop"));
        // An id that is not in the XML gives null.
        assertNull(api.getAPIRaw("TX_start"));

        // The prompt is matched on the echo line and the word after it picks the event.
        assertEquals("Stop RX", api.decodAPIResp("802.15.4 valid cli > rxstop").getEchoName());
        ResponseCLI resp = api.decodAPIResp("Result: [NO_FRAME]");
        // The field value NO_FRAME is replaced by its error message.
        assertEquals("RX_NO_FRAME_RECEIVED.", resp.getErrorMessage());
        // One of the two response lines has been read, so the response is not complete.
        assertFalse(api.isRespComplete());
        api.decodAPIResp("Frames received: [0]");
        // The second line completes the response, because its XML pattern carries [End] even
        // though the board line does not.
        assertTrue(api.isRespComplete());

        // an event without response lines ends with its echo, and the next echo is recognised
        assertEquals("Start RX", api.decodAPIResp("802.15.4 valid cli > rxstart").getEchoName());
        assertTrue(api.isRespComplete());
        assertEquals("Stop RX", api.decodAPIResp("802.15.4 valid cli > rxstop").getEchoName());
    }

    @Test
    void missingBackupPathFallsBackWithoutException() {
        assertDoesNotThrow(() -> new API802154(VERSION_LINE));
    }
}
