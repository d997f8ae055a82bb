package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumTransitions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;
import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pane of the OpenThread mode, in three tabs. Commands: a console where a command line is typed
 * and its answer lines are shown with the Done or Error state, and a command browser that walks
 * the board's command list, shows the parameters of a command with their current values and
 * sends the line built from them. Script: runs a file of Send(command line) and Wait(ms) lines,
 * each Send waiting for the completion of its line, and gives the verdict (saved beside the script
 * when asked); a script can also be recorded from the lines sent. Explorer: the network explorer
 * tab (MeshTabController).
 */
public class OpenThreadPaneJavaFX extends AnchorPane implements CommandDetailParamCallback {

    private static final Logger LOGGER = LogManager.getLogger(OpenThreadPaneJavaFX.class.getName());

    private static final String SCRIPT_SEND = "Send(";
    private static final String SCRIPT_WAIT = "Wait(";
    private static final String SCRIPT_COMMENT = "#";
    private static final String VERDICT_SUFFIX = "_verdict.txt";
    private static final String INVALID_CMD_LINE = "Invalid command. Line ";
    private static final String BTN_RUN_SCRIPT = "RUN SCRIPT";
    private static final String BTN_STOP_SCRIPT = "STOP SCRIPT";
    private static final String BTN_RECORD = "RECORD";
    private static final String BTN_STOP_RECORD = "STOP RECORDING";

    @FXML
    public Tab exploTab;
    @FXML
    private MeshTabController meshTab;
    @FXML
    private VBox browserBox;
    @FXML
    private Label cmdNameLabel;
    @FXML
    private ListView<String> cmdListView;
    @FXML
    private Label cmdInfoLabel;
    @FXML
    private CommandParamGrid paramGrid;
    @FXML
    private Button sendCmdBtn;
    @FXML
    private TextArea consoleArea;
    @FXML
    private TextField cmdLineField;
    @FXML
    private Button sendLineBtn;
    @FXML
    private Label cmdStatusLabel;
    @FXML
    private TextField scriptPathField;
    @FXML
    private ToggleButton runScriptBtn;
    @FXML
    private CheckBox saveVerdictCB;
    @FXML
    private Label verdictLabel;
    @FXML
    private ToggleButton recordScriptBtn;
    @FXML
    private ListView<String> scriptListView;

    private FXMLController mainController;
    private Controller controller;
    private ModelFx model;

    /** Command shown in the browser, "" for the list of all commands. */
    private String browsedCmd = "";
    private boolean lastLineInError = false;
    /** The line in progress was sent by the browser: its parameter values are read again. */
    private boolean browserLineInProgress = false;

    private List<String> scriptLines = new ArrayList<>();
    private int scriptIndex;
    private boolean scriptRunning = false;
    private boolean waitingDone = false;
    private boolean waitingContinue = false;
    private PauseTransition scriptWait;

    public OpenThreadPaneJavaFX(FXMLController mainController, Controller controller, ModelFx model, BorderPane mainPane) {
        this.mainController = mainController;
        this.controller = controller;
        this.model = model;

        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/OpenThreadPane.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            LOGGER.error("Could not Load OpenThreadPane.fxml file" + exception);
            return;
        }
        meshTab.init(controller, model);
        cmdListView.setOnMouseClicked(event -> {
            String selected = cmdListView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                browseCommand(browsedCmd.isEmpty() ? selected : browsedCmd + " " + selected);
            }
        });

        ModelFx.transitionPropty.addListener(transitionListener);
        ModelFx.threadCmdResultPropty.addListener(cmdResultListener);
        ModelFx.cmdLineExecutedPropty.addListener(cmdLineExecutedListener);
        ModelFx.otCmdListPropty.addListener(cmdListListener);
        ModelFx.otCmdParamPropty.addListener(cmdParamListener);
        ModelFx.scriptVerdictPropty.addListener(verdictListener);
        ModelFx.scriptSaveErrorPropty.addListener(saveErrorListener);
        ModelFx.continueScriptBtnStatusProperty.addListener(continueListener);
        setDutOpen(model.isDutOpenned());
    }

    /**
     * The controls that talk to the board are usable while the DUT is open; its command list is
     * asked for when it opens.
     */
    private final ChangeListener<String> transitionListener = (observable, oldValue, newValue) -> {
        switch (enumTransitions.valueOf(newValue)) {
            case OPEN_DUT:
                setDutOpen(true);
                browseCommand("");
                break;
            case CLOSE_DUT:
            case INIT:
                setDutOpen(false);
                break;
            default:
                break;
        }
    };

    private void setDutOpen(boolean open) {
        browserBox.setDisable(!open);
        cmdLineField.setDisable(!open);
        sendLineBtn.setDisable(!open);
        runScriptBtn.setDisable(!open);
        recordScriptBtn.setDisable(!open);
        meshTab.setDisable(!open);
        if (!open) {
            interruptionScript();
            if (recordScriptBtn.isSelected()) {
                recordScriptBtn.setSelected(false);
                handleRecordScriptBtn(null);
            }
            cmdListView.getItems().clear();
            paramGrid.getChildren().clear();
        }
    }

    /**
     * Each answer line of the board goes to the console; a line with "Error" makes the state of
     * the command line Error.
     */
    private final ChangeListener<String> cmdResultListener = (observable, oldValue, newValue) -> {
        String line = newValue.strip();
        consoleArea.appendText(line + "\n");
        if (line.contains("Error")) {
            lastLineInError = true;
        }
    };

    /**
     * A command line is complete: its state is shown, the parameters of the browsed command are
     * read again after a line of the browser (their values follow the lines sent) and a running
     * script goes on.
     */
    private final ChangeListener<Number> cmdLineExecutedListener = (observable, oldValue, newValue) -> {
        cmdStatusLabel.setText(lastLineInError ? "Error" : "Done");
        if (browserLineInProgress && model.getOtCmdHasGetter()) {
            controller.getOtCmdParam(browsedCmd);
        }
        browserLineInProgress = false;
        if (scriptRunning && waitingDone) {
            waitingDone = false;
            nextScriptLine();
        }
    };

    private final ChangeListener<Number> cmdListListener = (observable, oldValue, newValue) -> {
        browsedCmd = model.getOtCmdName();
        cmdNameLabel.setText(browsedCmd);
        cmdInfoLabel.setText(model.getOtCmdInfo());
        cmdListView.getItems().setAll(model.getOtCmdList());
        sendCmdBtn.setDisable(!model.getOtCmdHasGetter());
        paramGrid.getChildren().clear();
        if (model.getOtCmdHasGetter()) {
            controller.getOtCmdParam(browsedCmd);
        }
    };

    private final ChangeListener<Number> cmdParamListener = (observable, oldValue, newValue) -> {
        List<CommandParamItf> params = new ArrayList<>(model.getOtCmdParams());
        if (params.isEmpty()) {
            paramGrid.getChildren().clear();
        } else {
            paramGrid.showParamDetails(params, this, 3);
        }
    };

    private final ChangeListener<String> verdictListener = (observable, oldValue, newValue) -> {
        if (!newValue.isEmpty()) {
            verdictLabel.setText(Boolean.parseBoolean(newValue) ? "PASS" : "FAIL");
        }
    };

    private final ChangeListener<Number> saveErrorListener = (observable, oldValue, newValue) -> {
        mainController.openPopup("WARNING", "Warning", "The script verdict could not be saved");
    };

    /**
     * CONTINUE in the script error dialog goes on with the line after the invalid one.
     */
    private final ChangeListener<Boolean> continueListener = (observable, oldValue, newValue) -> {
        if (newValue && scriptRunning && waitingContinue) {
            waitingContinue = false;
            nextScriptLine();
        }
    };

    /**
     * Asks the board's list for this command: its help and sub-commands.
     */
    private void browseCommand(String command) {
        controller.getOtCmdList(command);
    }

    @FXML
    private void handleCmdBackBtn(ActionEvent event) {
        int lastSpace = browsedCmd.lastIndexOf(' ');
        browseCommand(lastSpace > 0 ? browsedCmd.substring(0, lastSpace) : "");
    }

    /**
     * Sends the browsed command followed by the values of its parameters that are set.
     */
    @FXML
    private void handleSendCmdBtn(ActionEvent event) {
        StringBuilder line = new StringBuilder(browsedCmd);
        for (OtCmdParam param : model.getOtCmdParams()) {
            String value = param.getValue().trim();
            if (!value.isEmpty() && !"0x".equals(value)) {
                line.append(' ').append(value);
            }
        }
        sendLine(line.toString());
        browserLineInProgress = true;
    }

    @FXML
    private void handleSendLineBtn(ActionEvent event) {
        String line = cmdLineField.getText().trim();
        if (!line.isEmpty()) {
            sendLine(line);
            cmdLineField.clear();
        }
    }

    private void sendLine(String line) {
        lastLineInError = false;
        cmdStatusLabel.setText("Waiting");
        controller.sendThreadCommandLine(line);
    }

    @Override
    public void setCommandParam(int paramIndex, String value) {
        List<OtCmdParam> params = model.getOtCmdParams();
        if (paramIndex < params.size()) {
            params.get(paramIndex).setValue(value == null ? "" : value);
        }
    }

    @Override
    public void specificActionOnCommandDetails() {
        // no OpenThread parameter asks for an action
    }

    @FXML
    private void handleBrowseScriptBtn(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text Files", "*.txt"));
        File file = chooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            scriptPathField.setText(file.getAbsolutePath());
        }
    }

    @FXML
    private void handleRunScriptBtn(ActionEvent event) {
        if (runScriptBtn.isSelected()) {
            startScript();
        } else {
            interruptionScript();
        }
    }

    /**
     * Reads the script (comments and blank lines left out) and runs its first line.
     */
    private void startScript() {
        File file = new File(scriptPathField.getText().trim());
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith(SCRIPT_COMMENT)) {
                    lines.add(line);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Could not read script file error: " + ex);
            mainController.openPopup("WARNING", "Warning", file.getName() + " could not be read");
            runScriptBtn.setSelected(false);
            return;
        }
        if (lines.isEmpty()) {
            mainController.openPopup("WARNING", "Warning", file.getName() + " has no relevant command lines");
            runScriptBtn.setSelected(false);
            return;
        }
        scriptLines = lines;
        scriptListView.getItems().setAll(scriptLines);
        verdictLabel.setText("");
        model.setValue(enumSetValue.MDL_SET_SCRIPT_VERDICT_ENABLED, Boolean.toString(saveVerdictCB.isSelected()));
        model.setValue(enumSetValue.MDL_SET_SCRIPT_STARTED, file.getName());
        ModelFx.transitionPropty.set(enumTransitions.START_SCRIPT.name());
        runScriptBtn.setText(BTN_STOP_SCRIPT);
        scriptRunning = true;
        scriptIndex = 0;
        processScriptLine();
    }

    private void processScriptLine() {
        if (scriptIndex >= scriptLines.size()) {
            stopScript();
            return;
        }
        String line = scriptLines.get(scriptIndex);
        scriptListView.getSelectionModel().select(scriptIndex);
        String param = line.endsWith(")") ? line.substring(line.indexOf('(') + 1, line.length() - 1).trim() : "";
        if (line.startsWith(SCRIPT_SEND) && !param.isEmpty()) {
            model.setScriptNextLine(param);
            waitingDone = true;
            sendLine(param);
        } else if (line.startsWith(SCRIPT_WAIT) && param.matches("\\d+")) {
            scriptWait = new PauseTransition(Duration.millis(Long.parseLong(param)));
            scriptWait.setOnFinished(event -> nextScriptLine());
            scriptWait.play();
        } else {
            LOGGER.warn("[" + line + "] Malformed command in the script");
            model.setScriptError(line);
            waitingContinue = true;
            mainController.displayScriptErrorRunLater(new Pair<>(scriptIndex, line), INVALID_CMD_LINE);
        }
    }

    private void nextScriptLine() {
        if (scriptRunning) {
            scriptIndex++;
            processScriptLine();
        }
    }

    /**
     * Ends the run: the verdict is asked for and, if wanted, saved beside the script.
     */
    private void stopScript() {
        scriptRunning = false;
        waitingDone = false;
        waitingContinue = false;
        if (scriptWait != null) {
            scriptWait.stop();
        }
        model.setValue(enumSetValue.MDL_SET_SCRIPT_STOPPED, "");
        if (saveVerdictCB.isSelected()) {
            model.setValue(enumSetValue.MDL_SET_SCRIPT_SAVE_VERDICT, getVerdictFile().getAbsolutePath());
        }
        runScriptBtn.setSelected(false);
        runScriptBtn.setText(BTN_RUN_SCRIPT);
        ModelFx.transitionPropty.set(enumTransitions.STOP_SCRIPT.name());
    }

    /**
     * The verdict file of the script: script.txt gives script_verdict.txt.
     */
    File getVerdictFile() {
        String path = scriptPathField.getText().trim();
        return new File(path.replaceFirst("\\.txt$", "") + VERDICT_SUFFIX);
    }

    /**
     * Stops a running script.
     */
    public void interruptionScript() {
        if (scriptRunning) {
            stopScript();
        }
    }

    /**
     * Records the command lines sent into the script file, which is written when recording stops.
     * Without a file named, one is asked for.
     */
    @FXML
    private void handleRecordScriptBtn(ActionEvent event) {
        if (recordScriptBtn.isSelected()) {
            if (scriptPathField.getText().trim().isEmpty()) {
                FileChooser chooser = new FileChooser();
                chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text Files", "*.txt"));
                File file = chooser.showSaveDialog(getScene().getWindow());
                if (file == null) {
                    recordScriptBtn.setSelected(false);
                    return;
                }
                scriptPathField.setText(file.getAbsolutePath());
            }
            model.setValue(enumSetValue.MDL_SET_SCRIPT_PATH, scriptPathField.getText().trim());
            model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "true");
            recordScriptBtn.setText(BTN_STOP_RECORD);
        } else {
            model.setValue(enumSetValue.MDL_SET_SCRIPT_REGISTERING, "false");
            recordScriptBtn.setText(BTN_RECORD);
        }
    }

    public void removeListeners() {
        ModelFx.transitionPropty.removeListener(transitionListener);
        ModelFx.threadCmdResultPropty.removeListener(cmdResultListener);
        ModelFx.cmdLineExecutedPropty.removeListener(cmdLineExecutedListener);
        ModelFx.otCmdListPropty.removeListener(cmdListListener);
        ModelFx.otCmdParamPropty.removeListener(cmdParamListener);
        ModelFx.scriptVerdictPropty.removeListener(verdictListener);
        ModelFx.scriptSaveErrorPropty.removeListener(saveErrorListener);
        ModelFx.continueScriptBtnStatusProperty.removeListener(continueListener);
        meshTab.removeListeners();
    }
}
