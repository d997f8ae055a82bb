/*
 * Checks Script and ScriptLoop without a window. Each test gets a new ModelFx whose model is an
 * anonymous ModelAbstract that only collects MDL_SET_SCRIPT_COMMENT values into comments, so the
 * loop start and end comments can be asserted. Script reads and moves the current line through the
 * static ModelFx.scriptReadLinePropty, so each test sets that property before stepping. Loading is
 * checked through an FXMLController subclass that answers the script-error prompt itself.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the script engine: loop variables and their substitution, loops (nested, counting
 * down), the loop parameters refused and the loading of a script with invalid text.
 */
class ScriptTest {

    /**
     * Collects, in order, the script comments the model receives.
     */
    private final List<String> comments = new ArrayList<>();
    private ModelFx model;
    private Script script;

    @BeforeEach
    void newScript() {
        model = new ModelFx();
        // Every other setter is ignored.
        model.setModel(new ModelAbstract() {
            @Override
            public void setValue(enumSetValue id, String value) {
                if (id == enumSetValue.MDL_SET_SCRIPT_COMMENT) {
                    comments.add(value);
                }
            }

            @Override
            public void setValues(enumSetValue id, Map<enumSetValue, String> values) {
            }

            @Override
            public void setModel(ModelAbstract model) {
            }

            @Override
            public void setError(enumErrId errId, String origin, String info) {
            }
        });
        // The tests that use this Script need no controller.
        script = new Script(null, model, null);
    }

    private static int line() {
        return ModelFx.scriptReadLinePropty.get();
    }

    @Test
    void loopVariablesAreWrittenInDecimalOrHex() {
        // The current line is set to the Loop line's own index; processing it moves the line to 5.
        ModelFx.scriptReadLinePropty.set(4);
        // 0x0A is read as 10, and the start comment shows it in decimal.
        script.processNextLine(new Pair<>(4, "Loop(i;0x0A;0x0B)"));
        assertEquals(5, line());
        assertEquals(List.of("-- Loop Start (i=10) --"), comments);
        // [i] gives 10 in decimal and [&i] gives 0xa in hex, lower case and unpadded.
        assertEquals("CMD;10;0xa", script.getScriptParameters("Send(CMD;[i];[&i])"));
        // The value replaces [i] inside the text, so [i]0 becomes 100.
        assertEquals("100", script.getScriptParameters("Wait([i]0)"));
        // an unknown variable blanks the line
        assertEquals("", script.getScriptParameters("Wait([j])"));
    }

    @Test
    void nestedLoopsRepeatTheirBodyThenGoOn() {
        // i counts up from 1 to 2, while j counts down from 3 to 1.
        List<String> lines = List.of("Loop(i;1;2)", "Loop(j;3;1)", "Send(CMD;[i][j])", "EndLoop", "EndLoop");
        List<String> bodies = new ArrayList<>();
        ModelFx.scriptReadLinePropty.set(0);
        // The cap of 100 steps makes broken loop handling fail instead of hang.
        for (int steps = 0; line() < lines.size() && steps < 100; steps++) {
            if (line() == 2) {
                bodies.add(script.getScriptParameters(lines.get(2)));
                ModelFx.scriptReadLinePropty.set(3);
            } else {
                script.processNextLine(new Pair<>(line(), lines.get(line())));
            }
        }
        // j runs 3, 2, 1 for each value of i, so for i=1 the body gives CMD;13, CMD;12 and CMD;11.
        assertEquals(List.of("CMD;13", "CMD;12", "CMD;11", "CMD;23", "CMD;22", "CMD;21"), bodies);
        assertEquals(5, line());
        assertEquals("-- Loop End (i) --", comments.get(comments.size() - 1));
    }

    @Test
    void loopParametersThatCannotCountAreRefused() {
        // Refused with false: a fourth field of 0, only two fields, or an empty name. A start that
        // is not a number throws instead.
        assertFalse(new ScriptLoop().initScriptLoop("i;1;5;0", 0));
        assertFalse(new ScriptLoop().initScriptLoop("i;1", 0));
        assertFalse(new ScriptLoop().initScriptLoop(";1;2", 0));
        assertThrows(NumberFormatException.class, () -> new ScriptLoop().initScriptLoop("i;one;2", 0));
    }

    @Test
    void aScriptWithInvalidTextIsLoadedOnlyIfTheUserContinues(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("script.txt");
        // the invalid text is the last line
        Files.write(file, List.of("Wait(10)", "Wiat(10)"));
        // Both Script objects below load this file through the model.
        model.setScriptFile(file.toFile());
        for (String answer : List.of("CONTINUE", "CANCEL")) {
            // displayScriptError answers CONTINUE or CANCEL without a dialog; loadfile must return
            // true only for CONTINUE.
            Script loading = new Script(new FXMLController() {
                @Override
                public String displayScriptError(Pair<Integer, String> scriptLinePair, String errorText, Boolean blocking) {
                    return answer;
                }
            }, model, null);
            assertEquals(answer.equals("CONTINUE"), loading.loadfile(), answer);
        }
    }
}
