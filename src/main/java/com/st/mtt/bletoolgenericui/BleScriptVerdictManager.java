package com.st.mtt.bletoolgenericui;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collects the run of a BLE script: the lines sent, the command results, the ACI status codes and
 * raw frames, the errors and the comments. The script passes when every command result is "OK",
 * every ACI status is "0x00" and no script error was reported. The verdict can be saved as a plain
 * text file: the collected lines, then the verdict.
 */
public class BleScriptVerdictManager {

    private static final Logger LOGGER = LogManager.getLogger(BleScriptVerdictManager.class.getName());

    private final LinkedList<String> verdictLines = new LinkedList<>();
    private boolean scriptRunning = false;
    private boolean scriptPassed = false;
    private boolean saveVerdictEnabled = false;

    public void startScript(String scriptName) {
        verdictLines.clear();
        verdictLines.add("# Script " + scriptName + " starts on "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        scriptPassed = true;
        scriptRunning = true;
    }

    /**
     * @return true when the script passed
     */
    public boolean stopScript() {
        if (scriptRunning) {
            scriptRunning = false;
            verdictLines.add("# Script ends on " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
            verdictLines.add("Verdict: " + (scriptPassed ? "PASS" : "FAIL"));
        }
        return scriptPassed;
    }

    public void putNextLineScript(String line) {
        addLine("Send(" + line + ")", true);
    }

    public void putDtCmdResult(String result) {
        addLine("    Result: " + result, "OK".equals(result));
    }

    public void putAciLogStatus(String status) {
        addLine("    Status: " + status, "0x00".equals(status));
    }

    public void putAciLogData(String raw) {
        addLine("    Raw: " + raw, true);
    }

    public void putError(String line) {
        addLine("Error: " + line, false);
    }

    public void putComment(String comment) {
        addLine("# " + comment, true);
    }

    public void setSaveVerdictEnabled(boolean enabled) {
        this.saveVerdictEnabled = enabled;
    }

    /**
     * Writes the collected lines and the verdict to the file, overwriting it. Nothing is written
     * while saving is disabled.
     *
     * @return false when the file could not be written
     */
    public boolean saveVerdict(String path) {
        return !saveVerdictEnabled || writeVerdict(verdictLines, path);
    }

    /**
     * Lines outside a script run are ignored; a line that fails marks the run failed.
     */
    protected void addLine(String line, boolean ok) {
        if (scriptRunning) {
            verdictLines.add(line);
            scriptPassed = scriptPassed && ok;
        }
    }

    private static boolean writeVerdict(LinkedList<String> lines, String path) {
        try (FileWriter writer = new FileWriter(path)) {
            for (String line : lines) {
                writer.write(line + System.lineSeparator());
            }
            return true;
        } catch (IOException ex) {
            LOGGER.error("Could not save the script verdict: " + ex);
            return false;
        }
    }
}
