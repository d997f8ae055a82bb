package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptVerdictManagerTest {

    @Test
    void bleRunPassesOnlyWithOkResultsAndZeroStatuses(@TempDir Path dir) throws Exception {
        BleScriptVerdictManager manager = new BleScriptVerdictManager();
        manager.putDtCmdResult("ERROR");                  // before the run: ignored
        manager.startScript("init.txt");
        manager.putNextLineScript("HCI_RESET");
        manager.putDtCmdResult("OK");
        manager.putAciLogStatus("0x00");
        manager.putAciLogData("04 0E 04 01 03 0C 00");
        manager.putComment("-- Loop Start (i=1) --");
        assertTrue(manager.stopScript());

        manager.setSaveVerdictEnabled(true);
        Path file = dir.resolve("verdict.txt");
        assertTrue(manager.saveVerdict(file.toString()));
        List<String> lines = Files.readAllLines(file);
        assertTrue(lines.get(0).startsWith("# Script init.txt starts on "));
        assertEquals(List.of("Send(HCI_RESET)", "    Result: OK", "    Status: 0x00",
                "    Raw: 04 0E 04 01 03 0C 00", "# -- Loop Start (i=1) --"), lines.subList(1, 6));
        assertEquals("Verdict: PASS", lines.get(lines.size() - 1));

        manager.startScript("status.txt");
        manager.putDtCmdResult("OK");
        manager.putAciLogStatus("0x0C");
        assertFalse(manager.stopScript());

        manager.startScript("result.txt");
        manager.putDtCmdResult("ERROR");
        assertFalse(manager.stopScript());

        manager.startScript("error.txt");
        manager.putError("Send(UNKNOWN)");
        assertFalse(manager.stopScript());
    }

    @Test
    void verdictIsWrittenOnlyWhenEnabledAndWhereWritable(@TempDir Path dir) {
        BleScriptVerdictManager manager = new BleScriptVerdictManager();
        manager.startScript("s.txt");
        manager.stopScript();
        Path file = dir.resolve("verdict.txt");

        assertTrue(manager.saveVerdict(file.toString()));
        assertFalse(Files.exists(file));

        manager.setSaveVerdictEnabled(true);
        assertFalse(manager.saveVerdict(dir.resolve("no-dir").resolve("v.txt").toString()));
    }

    @Test
    void threadCommandInErrorFailsTheRun() {
        OTScriptVerdictManager manager = new OTScriptVerdictManager();
        manager.startScript("ot.txt");
        manager.putNextLineScript("ifconfig up");
        manager.putDtCmdResult("OK");
        manager.putCommandLineResponse("Done");
        assertTrue(manager.stopScript());

        manager.startScript("ot.txt");
        manager.putNextLineScript("thread start");
        manager.putDtCmdResult("OK");
        manager.putCommandLineResponse("Error 13: InvalidState");
        manager.changeStatus("Error");
        assertFalse(manager.stopScript());
    }
}
