/*
 * Checks how CommandParamGrid validates an edited parameter value. Each test builds one editable
 * hex parameter whose minimum and default are both 0x00, then builds a grid for it on the FX
 * thread and takes the value control at row 2, column 1. It changes the control's text or
 * selection, waits for the control to settle, and checks the values that reached the callback. The
 * callback records each value as "index=value" from the FX thread while the test thread reads the
 * list, which is why the list is copy-on-write.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the parameter grid: a value out of its range or out of its list goes back to the
 * default, and a hex value counts its "0x" in its length.
 */
class CommandParamGridTest {

    /** Values the grid gave the command pane: "index=value". */
    private final List<String> given = new CopyOnWriteArrayList<>();
    /**
     * Only setCommandParam records anything. The action hook stays empty because every parameter
     * built here answers false to getNeedAction.
     */
    private final CommandDetailParamCallback callback = new CommandDetailParamCallback() {
        @Override
        public void setCommandParam(int paramIndex, String value) {
            given.add(paramIndex + "=" + value);
        }

        @Override
        public void specificActionOnCommandDetails() {
        }
    };

    @BeforeAll
    static void startFx() {
        // Starts the JavaFX toolkit before any grid is built. The tests then create and change
        // every control through RfFx on the FX thread.
        RfFx.start();
    }

    /**
     * An empty picklist makes the parameter free text, shown in a TextField. A non-empty picklist
     * makes it enumerable, and the tests cast its control to a ComboBox.
     */
    private static CommandParamItf param(String value, String max, String picklist) {
        return new CommandParamItf() {
            public String getParameter() {
                return "P";
            }

            public boolean getIsEditable() {
                return true;
            }

            public boolean getIsEnumerable() {
                return !picklist.isEmpty();
            }

            public String getValue() {
                return value;
            }

            public String getInfo() {
                return "";
            }

            public String getLiteral() {
                return "";
            }

            public String getPicklist() {
                return picklist;
            }

            public String getMaxValue() {
                return max;
            }

            public String getMinValue() {
                return "0x00";
            }

            public String getType() {
                return "hex";
            }

            public String getEscapeValue() {
                return "";
            }

            public String getDefaultValue() {
                return "0x00";
            }

            public boolean getNeedAction() {
                return false;
            }
        };
    }

    /** The value control of the only parameter of a grid made for it (FX thread). */
    private Node valueControl(CommandParamItf param) {
        CommandParamGrid grid = new CommandParamGrid();
        grid.showParamDetails(List.of(param), callback, 4);
        // Row 2, column 1 holds the value control of parameter 0. orElseThrow fails the test if
        // the grid placed the control anywhere else.
        return grid.getChildren().stream().filter(n -> GridPane.getRowIndex(n) == 2 && GridPane.getColumnIndex(n) == 1)
                .findFirst().orElseThrow();
    }

    private static void enter(Node node) {
        // A synthetic ENTER key press, fired straight at the node. In the range test this is how
        // each typed text is committed to the callback.
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    @Test
    void aValueOutOfRangeGoesBackToTheDefault() throws Exception {
        TextField field = RfFx.call(() -> (TextField) valueControl(param("0x05", "0x27", "")));
        // Both edits run in one FX task. 0x27 equals the maximum and is accepted. 0x28 exceeds the
        // maximum by one, is still passed on, and is then refused.
        RfFx.run(() -> {
            field.setText("0x27");
            enter(field);
            field.setText("0x28");
            enter(field);
        });
        // The return to the default comes after the ENTER handling, so the test polls the field
        // text instead of checking it at once.
        RfFx.waitFor(() -> "0x00".equals(field.getText()));
        // The first two entries are the two committed texts. The last entry is the default 0x00,
        // which the grid gave back after refusing 0x28.
        assertEquals(List.of("0=0x27", "0=0x28"), given.subList(0, 2));
        assertEquals("0=0x00", given.get(given.size() - 1));
    }

    @Test
    void aValueOutOfTheListGoesBackToTheDefault() throws Exception {
        @SuppressWarnings("unchecked")
        ComboBox<String> combo = RfFx.call(() -> (ComboBox<String>) valueControl(param("0x01", "0x02", "0x00;0x01;0x02")));
        // The two selections run as separate FX tasks, so the listed 0x02 is fully handled before
        // 0x05, which is not among 0x00;0x01;0x02.
        RfFx.run(() -> combo.setValue("0x02"));
        RfFx.run(() -> combo.setValue("0x05"));
        RfFx.waitFor(() -> "0x00".equals(combo.getEditor().getText()));
        // the listed value is kept, the other one replaced by the default
        assertFalse(given.subList(0, given.indexOf("0=0x05")).contains("0=0x00"));
        assertEquals("0=0x00", given.get(given.size() - 1));
    }

    @Test
    void aHexValueCountsItsPrefixInItsLength() throws Exception {
        // the maximum "FF" is written without "0x": a value has up to 4 characters
        TextField field = RfFx.call(() -> (TextField) valueControl(param("0x01", "FF", "")));
        // Before any edit, the field shows the parameter's value exactly as given.
        assertEquals("0x01", RfFx.call(field::getText));
        RfFx.run(() -> field.setText("0xab"));
        // Lower-case input is shown upper case. No ENTER is fired here, so the text change alone
        // triggers the handling.
        RfFx.waitFor(() -> "0xAB".equals(field.getText()));
        RfFx.run(() -> field.setText("0xABC"));
        // 0xABC has five characters, one more than the four the comment allows. The field
        // therefore goes back to the last accepted 0xAB.
        RfFx.waitFor(() -> "0xAB".equals(field.getText()));
        // The last value passed to the callback is the kept 0xAB.
        assertEquals("0=0xAB", given.get(given.size() - 1));
    }
}
