package com.st.mtt.bletooljavafxui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loop variable of a script: Loop(name;start;end[;step]) sets name to start, and each EndLoop
 * moves it on by step (1 by default, -1 when end is below start) until it passes end.
 */
public class ScriptLoop extends ScriptElement {

    private static final Logger LOGGER = LogManager.getLogger(ScriptLoop.class.getName());

    private int end;
    private int step;
    private int loopLineIndex;

    /**
     * Reads the parameters of the Loop line (decimal or "0x" hex numbers).
     *
     * @param params text between the brackets, without spaces
     * @param currentLineIndex index of the Loop line in the script lines
     * @return false when the parameters are not name;start;end[;step] or the step is 0
     */
    public boolean initScriptLoop(String params, Integer currentLineIndex) {
        String[] fields = params.split(Script.SCRIPT_SEPARATOR);
        if (fields.length < 3 || fields.length > 4 || fields[0].isEmpty()) {
            LOGGER.warn("Invalid loop parameters: " + params);
            return false;
        }
        name = fields[0];
        value = parse(fields[1]);
        end = parse(fields[2]);
        step = (fields.length == 4) ? parse(fields[3]) : ((end < value) ? -1 : 1);
        loopLineIndex = currentLineIndex;
        return step != 0;
    }

    private static int parse(String number) {
        return number.startsWith("0x") ? Integer.parseInt(number.substring(2), 16) : Integer.parseInt(number);
    }

    /**
     * Moves the variable on by one step.
     *
     * @return the index of the line after the Loop line, or -1 when the variable passed the end
     */
    public int getNextLineNumber() {
        value += step;
        if ((step > 0 && value > end) || (step < 0 && value < end)) {
            return -1;
        }
        return loopLineIndex + 1;
    }
}
