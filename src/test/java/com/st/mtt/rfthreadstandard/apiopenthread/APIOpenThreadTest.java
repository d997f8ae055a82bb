/*
 * Checks that APIOpenThread reads openthreadapi.xml from the BackupPath folder and falls back to
 * the default version for firmware it does not know. It also turns the extra words of a command
 * name into sub-commands and, on terminate, writes updated parameter values back to the same file.
 */
package com.st.mtt.rfthreadstandard.apiopenthread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APIOpenThreadTest {

    /**
     * OT2 builds on OT1 and is the default. channel exists only in OT1, with one parameter valued
     * 11, and kvs has the two-word name "kvs get".
     */
    private static final String XML = "<Elements>"
            + "<Versions><Version versionNB=\"OT1\" baseVersion=\"\"/>"
            + "<Version versionNB=\"OT2\" baseVersion=\"OT1\" defaultVersion=\"true\"/></Versions>"
            + "<Commands>"
            + "<Cmd versionNB=\"OT1\"><CMD_ID>channel</CMD_ID><CMD_NAME>channel</CMD_NAME><CMD_RAW>channel</CMD_RAW>"
            + "<CmdParams><Param><PARAM_VALUE>11</PARAM_VALUE></Param></CmdParams></Cmd>"
            + "<Cmd versionNB=\"OT2\"><CMD_ID>panid</CMD_ID><CMD_NAME>panid</CMD_NAME><CMD_RAW>panid</CMD_RAW></Cmd>"
            + "<Cmd versionNB=\"OT2\"><CMD_ID>kvs</CMD_ID><CMD_NAME>kvs get</CMD_NAME><CMD_RAW>kvs get</CMD_RAW></Cmd>"
            + "</Commands></Elements>";

    @AfterEach
    void clearBackupPath() {
        System.clearProperty("BackupPath");
    }

    @Test
    void commandXmlIsReadAndParameterValuesAreWrittenBack(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("openthreadapi.xml");
        Files.writeString(file, XML);
        System.setProperty("BackupPath", dir.toString());

        // an unknown firmware takes the default version, which builds on OT1
        APIOpenThread api = new APIOpenThread("unknown;build");
        // getAPIVersion stays null even though the default version's commands are served.
        assertNull(api.getAPIVersion());
        assertEquals("panid", api.getAPIRaw("panid"));
        // An OT1 command is reached through the base version.
        assertEquals("channel", api.getAPIRaw("channel"));
        // The word after the command name becomes its sub-command.
        assertEquals(List.of("get"), api.getSubCommandList("kvs"));

        // A typed command line updates the stored value of its parameter: 26 replaces 11.
        api.updateParameterValue("channel 26");
        // terminate writes the values to the file.
        api.terminate();

        String saved = Files.readString(file);
        assertTrue(saved.contains("<PARAM_VALUE>26</PARAM_VALUE>"), saved);
        // The version attributes survive in the saved file.
        assertTrue(saved.contains("defaultVersion=\"true\""), saved);
        // A second instance reading the saved file still serves panid.
        assertEquals("panid", new APIOpenThread("OT2;x").getAPIRaw("panid"));
    }
}
