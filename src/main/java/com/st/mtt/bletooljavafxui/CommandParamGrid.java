/*
 * Builds and rebuilds a grid of command parameters: a header row, a thin separator row, then one
 * row per parameter with its name, a value control, an optional literal and an info label. Each
 * value control is a plain label, an editable combo box over a picklist, or a text field. Edits in
 * the combo box and text field are reformatted through RfUtils.onTextEdition and reported through
 * the callback. Values are checked on focus loss after an edit, on Enter, or on combo selection,
 * and out-of-list or out-of-range input is replaced by the parameter's default. Grid row minus 2
 * is the parameter index passed to the callback.
 */
package com.st.mtt.bletooljavafxui;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.stage.Popup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandParamGrid extends GridPane {

    private static final Logger LOGGER = LogManager.getLogger(FXMLController.class.getName());
    private static final String MEDIUM_BLUE_TEXT = "text-fill-mediumblue";
    /**
     * Set when an accepted edit changes the text other than by letter case, and cleared whenever
     * any value control loses focus; one flag is shared by all controls, so it only tracks the
     * control being edited.
     */
    private boolean paramHasChanged;
    /**
     * Receives value changes, indexed as grid row minus 2, and requests for specific actions;
     * replaced on every rebuild with a non-empty list.
     */
    private CommandDetailParamCallback callback;

    /**
     * Rebuilds every child and row constraint from paramList, keeping keyboard focus on the same
     * grid row if a control there had it. An empty list returns at once and leaves the previous
     * grid and callback in place. nbColumn above 3 adds the Info header, and nbColumn sets the
     * separator's span.
     */
    public void showParamDetails(List<CommandParamItf> paramList, CommandDetailParamCallback cb, int nbColumn) {
        if (paramList.isEmpty()) {
            return;
        }
        callback = cb;
        int line = 0;
        Iterator<Node> it = this.getChildren().iterator();
        int lineFocused = -1;
        while (it.hasNext()) {
            Node myNode = it.next();
            if (myNode.isFocused()) {
                // Reads the row index from the properties map's text: "{gridpane-column=1,
                // gridpane-row=4}" splits to " gridpane-row=4}", which strips down to 4; this
                // needs the row to be the second entry.
                String lineString = myNode.getProperties().toString().split(",")[1].replace(" gridpane-row=", "").replace("}", "");
                lineFocused = Integer.parseInt(lineString);
            }
        }
        // Clearing first means rows restart at 0, so the rows built below line up with the row
        // number saved in lineFocused.
        this.getChildren().clear();
        this.getRowConstraints().clear();
        RowConstraints rowConstraints = new RowConstraints();
        rowConstraints.setPrefHeight(17);
        this.getRowConstraints().add(rowConstraints);
        Label lblTitleParam = new Label("Parameter");
        lblTitleParam.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleParam, 0, line);
        Label lblTitleValue = new Label("Value");
        lblTitleValue.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleValue, 1, line);
        Label lblTitleLiteral = new Label("Literal");
        lblTitleLiteral.setId(MEDIUM_BLUE_TEXT);
        GridPane.setConstraints(lblTitleLiteral, 2, line);
        if (nbColumn > 3) {
            Label lblTitleInfo = new Label("Info");
            lblTitleInfo.setId(MEDIUM_BLUE_TEXT);
            GridPane.setConstraints(lblTitleInfo, 3, line);
            this.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral, lblTitleInfo);
        } else {
            this.getChildren().addAll(lblTitleParam, lblTitleValue, lblTitleLiteral);
        }
        line++;

        // Row 1 holds only a 2-pixel grey bar spanning all nbColumn columns.
        rowConstraints = new RowConstraints();
        rowConstraints.setMaxHeight(6);

        rowConstraints.setPrefHeight(6);
        rowConstraints.setValignment(VPos.CENTER);
        this.getRowConstraints().add(rowConstraints);
        HBox separator = new HBox();
        separator.setId("background-lightgrey");
        separator.setMaxHeight(2);
        separator.setMinHeight(2);
        separator.setPrefHeight(2);
        GridPane.setConstraints(separator, 0, line);
        this.getChildren().add(separator);
        this.setColumnSpan(separator, nbColumn);
        line++;
        // This third constraint covers row 2 only; later parameter rows get no constraint of their
        // own and rely on each control's fixed 20-pixel height.
        rowConstraints = new RowConstraints();
        rowConstraints.setFillHeight(true);
        rowConstraints.setMaxHeight(20);
        rowConstraints.setPrefHeight(20);
        rowConstraints.setValignment(VPos.CENTER);
        this.getRowConstraints().add(rowConstraints);
        this.setAlignment(Pos.TOP_LEFT);

        // Parameters start at row 2, so the item at list index i sits on row i + 2, which the
        // callbacks undo with line - 2.
        for (Iterator<CommandParamItf> cmdParamDetailIt = paramList.iterator(); cmdParamDetailIt.hasNext();) {
            final CommandParamItf cmdParamDetail = cmdParamDetailIt.next();
            final Label lblParam = new Label(cmdParamDetail.getParameter());
            Control node;
            if (cmdParamDetail.getIsEditable()) {
                if (cmdParamDetail.getIsEnumerable()) {
                    node = configurePicklistParam(cmdParamDetail, line);
                    node.setVisible(true);
                } else {
                    node = configureEditableParam(cmdParamDetail, line);
                }
            } else {
                node = new Label(cmdParamDetail.getValue());
            }
            node.setMaxHeight(20);
            node.setMinHeight(20);
            node.setPrefHeight(20);
            final LabelWithPopup lblInfo = new LabelWithPopup(cmdParamDetail.getInfo(), null);
            lblInfo.setMaxHeight(16);
            lblInfo.initMouseEvents(this);
            GridPane.setConstraints(lblParam, 0, line);
            GridPane.setConstraints(node, 1, line);
            // A literal of "-1" means none, so the info label moves into column 2, under the
            // Literal header.
            if (cmdParamDetail.getLiteral().equals("-1")) {
                GridPane.setConstraints(lblInfo, 2, line);
                this.getChildren().addAll(lblParam, node, lblInfo);
            } else {
                final Label lblLiteral = new Label(cmdParamDetail.getLiteral());
                GridPane.setConstraints(lblLiteral, 2, line);
                GridPane.setConstraints(lblInfo, 3, line);
                this.getChildren().addAll(lblParam, node, lblLiteral, lblInfo);
            }
            // If the row-4 control had focus before the rebuild, the new row-4 control requests
            // it.
            if (line == lineFocused) {
                node.requestFocus();
            }
            line++;
        }
    }

    /**
     * Builds an editable combo box whose items come from the picklist split on ';', with the
     * current value preselected. Typed text is reformatted, limited to the max value's length;
     * focus loss after an edit, or Enter, runs the list check, and picking an item reports it at
     * once.
     */
    private Control configurePicklistParam(CommandParamItf cmdParamDetail, int line) {
        // param keeps the value from build time; the focus and Enter checks test this value, not
        // the typed text.
        String param = cmdParamDetail.getValue();
        final ComboBox<String> combo = new ComboBox<>();
        String[] picklist = cmdParamDetail.getPicklist().split(";");
        combo.getItems().addAll(picklist);
        combo.setValue(cmdParamDetail.getValue());
        combo.getEditor().setText(cmdParamDetail.getValue());
        combo.getStyleClass().addAll("combo-box-param");
        combo.setMaxWidth(Double.MAX_VALUE);
        combo.setEditable(true);
        combo.getSelectionModel().select(combo.getItems().indexOf(cmdParamDetail.getValue()));
        combo.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
            final String str = RfUtils.onTextEdition(oldValue, newValue, line, cmdParamDetail.getMaxValue().length(), callback, cmdParamDetail.getType());
            // A result that differs from the typed text is written back later on the FX thread,
            // which fires this listener again with the corrected text.
            if (!newValue.equals(str)) {
                Platform.runLater(()
                        -> combo.getEditor().setText(str)
                );
            } else if (!oldValue.equalsIgnoreCase(newValue)) {
                paramHasChanged = true;
            }
        });
        combo.getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                if (paramHasChanged) {
                    checkComboItemAndDetails(cmdParamDetail, combo, line, param);
                }
                paramHasChanged = false;
            }
        });
        combo.addEventFilter(KeyEvent.KEY_PRESSED, (keyEvent)
                -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                checkComboItemAndDetails(cmdParamDetail, combo, line, param);
            }
        });

        // Added after the initial selection, so building the grid reports nothing; each later
        // selection goes to the callback before it is checked, and a null item is only logged.
        combo.getSelectionModel().selectedItemProperty().addListener((ov, old_val, new_val)
                -> {
            callback.setCommandParam(line - 2, new_val);
            checkComboItemAndDetails(cmdParamDetail, combo, line, new_val);
        }
        );
        return combo;
    }

    /**
     * Builds a text field showing the value formatted for its type and max length. Edits are
     * reformatted and reported, focus loss after an edit or Enter runs the range check, and a
     * double-click opens a wider editor for long values.
     */
    private Control configureEditableParam(CommandParamItf cmdParamDetail, int line) {
        // Add specific constraint per type
        String param = cmdParamDetail.getValue();
        int lengthOfParam = cmdParamDetail.getMaxValue().length();
        // Hex lengths allow for a "0x" prefix: max value "FF" gives 2 + 2 = 4 characters.
        if (cmdParamDetail.getType().equals("hex")
                && !cmdParamDetail.getMaxValue().startsWith("0x")) {
            lengthOfParam += 2;
        }
        // Copied into a variable that is never reassigned so the lambdas below can use it.
        int paramLength = lengthOfParam;
        // Formats the initial value with a null callback, unlike the later edits, which pass the
        // callback.
        String initialValue = RfUtils.onTextEdition("", param, line, paramLength, null, cmdParamDetail.getType());
        final TextField txt = new TextField(initialValue);
        txt.textProperty().addListener((observable, oldValue, newValue)
                -> {
            final String str = RfUtils.onTextEdition(oldValue, newValue, line, paramLength, callback, cmdParamDetail.getType());
            if (!newValue.equals(str)) {
                Platform.runLater(() -> {
                    txt.setText(str);
                });
            } else if (!oldValue.equalsIgnoreCase(newValue)) {
                paramHasChanged = true;
            }
        }
        );

        txt.focusedProperty().addListener((observable, oldValue, newValue)
                -> {
            if (!newValue) {
                if (paramHasChanged) {
                    checkTextRangeAndDetails(cmdParamDetail, txt, line, txt.getText());
                }
                paramHasChanged = false;
            }
        }
        );

        txt.addEventFilter(KeyEvent.KEY_PRESSED, (keyEvent)
                -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                checkTextRangeAndDetails(cmdParamDetail, txt, line, txt.getText());
            }
        });

        txt.addEventFilter(MouseEvent.MOUSE_CLICKED, (mouseEvent)
                -> {
            // Nothing here sets the column count, so with TextField's default of 12, a parameter
            // longer than 12 characters opens the wide editor on double-click.
            if ((mouseEvent.getClickCount() == 2) && (txt.getPrefColumnCount() < paramLength)) {
                displayAndConfigLongEditor(txt, mouseEvent, line, cmdParamDetail, paramLength);
            }
        }
        );
        return txt;
    }

    /**
     * Null is only logged; a value not among the items is replaced by the default, both in the
     * callback at once and in the editor text later on the FX thread.
     */
    private void checkItemInCombo(ComboBox<String> combo, int ln, String defaultValue, String param) {
        if (param == null) {
            LOGGER.warn("Could not read command param at line: " + ln);
        } else if (!combo.getItems().contains(param)) {
            LOGGER.warn("Value :" + param + " not in list, will use default one");
            callback.setCommandParam(ln - 2, defaultValue);
            Platform.runLater(() -> {
                combo.getEditor().setText(defaultValue);
            });
        }
    }

    /**
     * The escape value skips the range test; any other value outside min..max is replaced by the
     * default, in the callback at once and in the field later.
     */
    private void checkTextInRange(TextField txt, int ln, CommandParamItf cmdParamDetail, String param) {
        if (param == null) {
            LOGGER.warn("Could not read command param at line: " + ln);
        } else if (!param.equals(cmdParamDetail.getEscapeValue())
                && !isValueInRange(param, cmdParamDetail.getMinValue(), cmdParamDetail.getMaxValue())) {
            LOGGER.warn("Value not in range, will use default one");
            callback.setCommandParam(ln - 2, cmdParamDetail.getDefaultValue());
            Platform.runLater(() -> {
                txt.setText(cmdParamDetail.getDefaultValue());
            });
        }
    }

    /**
     * Opens a popup field wide enough for the whole value at the click point, with the main field
     * read-only until the popup closes. Closing by auto-hide or Enter copies the text back to the
     * main field, whose own listener then reformats and reports it.
     */
    private void displayAndConfigLongEditor(TextField txt, MouseEvent event, int ln, CommandParamItf cmdParamDetail, int paramLength) {
        final Popup popInfo = new Popup();
        // Starts from the parameter's stored value, not from the main field's current text.
        final TextField fullText = new TextField(cmdParamDetail.getValue());
        popInfo.getContent().add(fullText);
        fullText.setPrefColumnCount(paramLength);
        fullText.getStyleClass().clear();
        fullText.setStyle("-fx-text-fill: rgb(0,32,82);-fx-background-color: white;-fx-border-radius: 5 5 5 5;-fx-border-color:rgb(57,169,220);-fx-background-radius: 5 5 5 5;");
        Platform.runLater(() -> {
            popInfo.show(getScene().getWindow(), event.getScreenX(), event.getScreenY());
            txt.setEditable(false);
        });
        popInfo.setAutoHide(true);

        fullText.textProperty().addListener((observable, oldValue, newValue)
                -> {
            // Only reformats the popup text; the change is reported once it is copied back to the
            // main field.
            final String str = RfUtils.onTextEdition(oldValue, newValue, ln, paramLength, callback, cmdParamDetail.getType());
            if (!newValue.equals(str)) {
                Platform.runLater(() -> {
                    fullText.setText(str);
                });
            }
        }
        );
        // Runs when the popup hides on its own, such as on a click outside it.
        popInfo.setOnAutoHide(new EventHandler() {
            @Override
            public void handle(Event event) {
                Platform.runLater(() -> {
                    txt.setText(fullText.getText());
                    txt.setEditable(true);
                    popInfo.hide();
                    if (cmdParamDetail.getNeedAction()) {
                        callback.specificActionOnCommandDetails();
                    }
                });
            }
        });
        fullText.addEventFilter(KeyEvent.KEY_PRESSED, (keyEvent) -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                Platform.runLater(() -> {
                    txt.setText(fullText.getText());
                    txt.setEditable(true);
                    popInfo.hide();
                    if (cmdParamDetail.getNeedAction()) {
                        callback.specificActionOnCommandDetails();
                    }
                });
            }
        });
    }

    /**
     * Compares as BigInteger, reading decimal or "0x"-prefixed hex for each of the three values:
     * "0x1F" with min "0x00" and max "0xFF" is 31 in 0..255, so true. Any empty bound means no
     * limit, so the result is true.
     */
    private boolean isValueInRange(String value, String minValue, String maxValue) {

        BigInteger bigValue;
        BigInteger bigMin;
        BigInteger bigMax;

        if (!minValue.isEmpty() && !maxValue.isEmpty()) {
            if (!value.startsWith("0x")) {
                bigValue = new BigInteger(value);
            } else {
                // A bare "0x" counts as in range, so a cleared hex field is never reset.
                if (value.length() <= 2) {
                    LOGGER.info("Value is empty");
                    return true;
                } else {
                    bigValue = new BigInteger(value.substring(2), 16);
                }
            }

            if (!minValue.startsWith("0x")) {
                bigMin = new BigInteger(minValue);
            } else {
                bigMin = new BigInteger(minValue.substring(2), 16);
            }
            if (!maxValue.startsWith("0x")) {
                bigMax = new BigInteger(maxValue);
            } else {
                bigMax = new BigInteger(maxValue.substring(2), 16);
            }
            return bigValue.compareTo(bigMin) >= 0
                    && bigValue.compareTo(bigMax) <= 0;
        } else {
            LOGGER.warn("No min and/or max value defined");
            return true;
        }
    }

    /**
     * Runs the list check, then the parameter's specific action if it needs one, even when the
     * value was reset.
     */
    private void checkComboItemAndDetails(CommandParamItf cmdParamDetail, final ComboBox<String> combo, int line, String param) {
        checkItemInCombo(combo, line, cmdParamDetail.getDefaultValue(), param);
        if (cmdParamDetail.getNeedAction()) {
            callback.specificActionOnCommandDetails();
        }
    }

    /**
     * Runs the range check, then the parameter's specific action if it needs one, even when the
     * value was reset.
     */
    private void checkTextRangeAndDetails(CommandParamItf cmdParamDetail, final TextField txt, int ln, String param) {
        checkTextInRange(txt, ln, cmdParamDetail, param);
        if (cmdParamDetail.getNeedAction()) {
            callback.specificActionOnCommandDetails();
        }
    }

}
