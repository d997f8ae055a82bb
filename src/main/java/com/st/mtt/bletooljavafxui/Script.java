package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Script class to run a script in RF-STAck Mode.
 * In Java Fx GUI
 *
 */
public class Script {

  private static final Logger LOGGER = LogManager.getLogger(Script.class.getName());

  public final static String SCRIPT_WAIT = "Wait";
  public final static String SCRIPT_SEND = "Send";
  public final static String SCRIPT_SEPARATOR = ";";
  public final static String SCRIPT_COMMENT = "#";
  public final static String SCRIPT_PAUSE = "Pause";
  public final static String SCRIPT_LOOP = "Loop";
  public final static String SCRIPT_ENDLOOP = "EndLoop";
  public final static String SCRIPT_DECIMAL_VAR_START = "[";
  public final static String SCRIPT_HEXADECIMAL_VAR_START = "[&";
  public final static String SCRIPT_VAR_END = "]";
  public final static String SCRIPT_PAUSE_COMMENT = "\"";
  public final static String SCRIPT_EXTENSION_DESC = "Text Files";
  public final static String SCRIPT_EXTENSION_VAL = "*.txt";
  public final static String SCRIPT_VERDICT_EXTENSION_DESC = "Text Files";
  public final static String SCRIPT_VERDICT_EXTENSION_VAL = "*.txt";
  public final static String SCRIPT_POPUP_TITLE = "SCRIPT";
  public final static String SCRIPT_PAUSE_TEXT = "Pause";

  public final static String INVALID_CMD_LINE = "Invalid command. Line ";
  public final static String INVALID_PARAMETERS_LINE = "Invalid parameters. Line ";
  public final static String INVALID_ENDLOOP = "Invalid EndLoop without Loop. Line ";
  public final static String PRESS_OK = "\n\nPress OK to continue";

  protected Timer scriptTimer;

  protected final FXMLController mainFxmlCtrl;
  protected ModelFx model;
  protected Controller controller;

  /**
   * Loop variables by name. A Loop that reuses a name replaces the earlier entry. These values
   * feed the [name] and [&name] substitutions.
   */
  protected HashMap<String, ScriptElement> scriptElements;
  /**
   * Names of open loops, innermost last. EndLoop always acts on the last one.
   */
  protected LinkedList<String> loopList;


  /**
   * Script class constructor
   * @param mainFxmlCtrl
   * @param model
   * @param controller
   */
  public Script(FXMLController mainFxmlCtrl, ModelFx model, Controller controller) {
    this.mainFxmlCtrl = mainFxmlCtrl;
    this.model = model;
    this.controller = controller;
    this.scriptElements = new HashMap<>();
    loopList = new LinkedList<>();
  }


  /**
   * Display the Script error, default to command
   * @param scriptLinePair
   */
  public void displayScriptError(Pair<Integer, String> scriptLinePair) {
    displayScriptError(scriptLinePair, INVALID_CMD_LINE);
  }


  /**
   * display the Script error PopUp
   * @param scriptLinePair
   * @param errorText
   */
  public void displayScriptError(Pair<Integer, String> scriptLinePair, String errorText) {
    LOGGER.warn(
        "[" + scriptLinePair.getValue() + "] Malformed command in the script");
    model.setScriptError(scriptLinePair.getValue());
    mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, errorText);
  }


  /**
   * Process Next Line of the Script
   */
  public void processNextLine(Pair<Integer, String> scriptLinePair) {
    String line = scriptLinePair.getValue();
    // "EndLoop" does not start with "Loop", so this check order cannot misroute it. Wait (after
    // its delay), Loop, EndLoop and unknown lines move scriptReadLinePropty on. Send and Pause
    // leave it unchanged.
    if (line.startsWith(SCRIPT_WAIT)) {
      processScriptWait(scriptLinePair);

    } else if (line.startsWith(SCRIPT_SEND)) {
      scriptSendCommand(scriptLinePair);

    } else if (line.startsWith(SCRIPT_PAUSE)) {
      processScriptPause(scriptLinePair);

    } else if (line.startsWith(SCRIPT_LOOP)) {
      processScriptLoop(scriptLinePair);

    } else if (line.startsWith(SCRIPT_ENDLOOP)) {
      processScriptEndLoop(scriptLinePair);

    } else {
      // Unknown lines are logged and skipped rather than reported, so the script goes on.
      LOGGER.warn("[" + line + "] unknown in the script");
      ModelFx.scriptReadLinePropty.
          setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
    }
  }


  /**
   * Process the Script Wait command
   */
  private void processScriptWait(Pair<Integer, String> scriptLinePair) {
    String parameters = getScriptParameters(scriptLinePair.getValue());
    if (!parameters.isEmpty()) {
      try {
        // The parameter must be base-10 milliseconds, not negative. A "[&name]" substitution
        // yields "0x..." text, which is rejected here and reported.
        Long nbMs = Long.parseLong(parameters, 10);

        // One daemon timer serves every Wait, so a pending Wait does not keep the JVM alive. The
        // line index advances only when the delay expires, e.g. Wait(500) moves on after 500 ms.
        if (scriptTimer == null) {
          scriptTimer = new Timer(true);
        }
        scriptTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            ModelFx.scriptReadLinePropty.
                setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
          }
        }, nbMs);
      } catch (IllegalArgumentException ex) {
        displayScriptError(scriptLinePair);
      }
    } else {
      displayScriptError(scriptLinePair);
    }
  }


  /**
   * Process Script Loop command
   */
  private void processScriptLoop(Pair<Integer, String> scriptLinePair) {
    String parameters = getScriptParameters(scriptLinePair.getValue());
    if (!parameters.isEmpty()) {
      try {
        ScriptLoop loopElement = new ScriptLoop();
        // The current line index is passed in. A false result or a NumberFormatException both
        // report bad parameters.
        if (loopElement.initScriptLoop(parameters, ModelFx.scriptReadLinePropty.getValue())) {
          scriptElements.put(loopElement.getName(), loopElement);
          loopList.add(loopElement.getName());
          model.setScriptComment(
              "-- Loop Start (" + loopElement.getName() + "=" + loopElement.getValue() + ") --");
          ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
        } else {
          // These errors go straight to the popup without model.setScriptError, unlike
          // displayScriptError.
          mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
        }

      } catch (NumberFormatException ex) {
        mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
      }
    } else {
      mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_PARAMETERS_LINE);
    }
  }


  /**
   * process the Loop End command
   */
  private void processScriptEndLoop(Pair<Integer, String> scriptLinePair) {
    // With no open loop, peekLast gives null and the lookup yields null, which reports an EndLoop
    // without Loop.
    ScriptLoop loop = (ScriptLoop) scriptElements.get(loopList.peekLast());
    if (loop != null) {
      int nextLine = loop.getNextLineNumber();
      // -1 ends the loop. It is popped so an enclosing loop becomes the target of the next
      // EndLoop. Any other value jumps back to that line.
      if (nextLine == -1) {
        LOGGER.info("end of loop");
        loopList.pollLast();
        model.setScriptComment("-- Loop End (" + loop.getName() + ") --");
        ModelFx.scriptReadLinePropty.setValue(ModelFx.scriptReadLinePropty.getValue() + 1);
      } else {
        model.setScriptComment("-- Loop (" + loop.getName() + "=" + loop.getValue() + ") --");
        ModelFx.scriptReadLinePropty.setValue(nextLine);

      }
    } else {
      mainFxmlCtrl.displayScriptErrorRunLater(scriptLinePair, INVALID_ENDLOOP);
    }
  }


  /**
   * process the Script Pause command
   */
  private void processScriptPause(Pair<Integer, String> scriptLinePair) {
    String line = scriptLinePair.getValue();
    String myComment = "";
    // Text between the first and last double quote becomes the message, with variables
    // substituted. With one quote or none, only the OK prompt is shown; e.g. Pause "Check [i]"
    // with i = 3 shows "Check 3".
    if ((line.indexOf(SCRIPT_PAUSE_COMMENT) > -1)
        && (line.lastIndexOf(SCRIPT_PAUSE_COMMENT) > -1)
        && (line.indexOf(SCRIPT_PAUSE_COMMENT) != line.lastIndexOf(SCRIPT_PAUSE_COMMENT))) {
      myComment = line
          .subSequence(line.indexOf(SCRIPT_PAUSE_COMMENT) + 1, line.lastIndexOf(SCRIPT_PAUSE_COMMENT)).toString();
      myComment = replaceScriptVariables(myComment);
    }
    // The read line is not advanced here.
    mainFxmlCtrl.openPopup(SCRIPT_POPUP_TITLE, SCRIPT_PAUSE_TEXT, myComment + PRESS_OK);
  }


  /**
   * stop timer
   */
  public void stopTimer() {
    // Cancelling drops a pending Wait so it cannot advance the script after a stop. Nulling makes
    // repeated calls harmless.
    if (scriptTimer != null) {
      scriptTimer.cancel();
      scriptTimer = null;
    }
  }


  /**
   * Method to load the file and check it.
   */
  public boolean loadfile() {
    try {
      String buttonResult = "CONTINUE";
      // ISO-8859-1 maps every byte to a character, so any file content decodes without a charset
      // error.
      List<String> lines = Files.readAllLines(model.getScriptFile().toPath(), StandardCharsets.ISO_8859_1);
      // ln counts every raw line including blanks and comments, so stored indexes and error
      // messages match the file's zero-based line numbers.
      int ln = 0;
      for (String line : lines) {
        if ("CANCEL".equals(buttonResult)) {
          return false;
        }
        // clean line
        line = cleanScriptLine(line);
        // filter the line.
        if (!line.isEmpty() && (line.startsWith(Script.SCRIPT_WAIT)
            || line.startsWith(Script.SCRIPT_SEND)
            || line.startsWith(Script.SCRIPT_PAUSE)
            || line.startsWith(Script.SCRIPT_LOOP)
            || line.startsWith(Script.SCRIPT_ENDLOOP))) {
          model.getScriptLines().add(new Pair<>(ln, line));

          // Valid comment line
        } else if (!line.isEmpty() && !line.startsWith(SCRIPT_COMMENT)) {
          // The popup answer is checked at the top of the next iteration, or after the last
          // line, where CANCEL stops loading and returns false.
          buttonResult = mainFxmlCtrl.displayScriptError(new Pair<>(ln, line), "Invalid text. Line ", true);
          // else do nothing
        }
        ln++;
      }
      return !"CANCEL".equals(buttonResult);
    } catch (IOException ex) {
      LOGGER.error("Could not read script file error: " + ex);
      model.setError(ModelAbstract.enumErrId.MDL_ERROR_READING_SCRIPT, "", "");
      return false;
    }
  }


  /**
   * Sending a Automatic command
   */
  protected void scriptSendCommand(Pair<Integer, String> scriptLinePair) {
    String line = scriptLinePair.getValue();
    String name;
    String param;
    String nameParam = getScriptParameters(line);
    if (!nameParam.isEmpty()) {
      param = "";
      // The split is at the first ';' only, e.g. "Send(CMD;1;2)" gives name "CMD" and param " ; ;
      // ;1;2".
      if (nameParam.contains(SCRIPT_SEPARATOR)) {
        name = nameParam.substring(0, nameParam.indexOf(SCRIPT_SEPARATOR));
        param = nameParam.substring(nameParam.indexOf(SCRIPT_SEPARATOR) + 1, nameParam.length());
        param = " ; ; ;" + param;
      } else {
        name = nameParam;
      }
      // Only names in aciCommandList are sent. The read line is not advanced here.
      if (model.aciCommandList.contains(name)) {
        model.setScriptNextLine(name);
        LOGGER.info("Script command sent : " + name);
        controller.sendAciCmd(name, param, false);
      } else {
        displayScriptError(scriptLinePair);
      }
    } else {
      displayScriptError(scriptLinePair);
    }
  }


  /**
   * Clean and filter the script line
   *
   * @param line : String
   * @return String
   */
  protected String cleanScriptLine(String line) {
    // filter the line, keeping space in Pause lines and removing it in the other.
    if (line.contains(SCRIPT_PAUSE)) {
      // remove leading space for comment
      line = line.replaceAll("^\\s+", "");
    } else {
      // Any line containing "Pause", even a comment, keeps inner spaces and loses only leading
      // ones. All other lines lose every whitespace, so "Send ( CMD ; 1 )" becomes "Send(CMD;1)".
      line = line.replaceAll("\\s+", "");
    }
    return line;
  }


  /**
   * get parameter from the line
   *
   * @param line : String
   * @return param
   */
  protected String getScriptParameters(String line) {
    // Get parameter between First '(' and the first ')'
    String param = "";

    // e.g. "Wait(100)" gives "100". Missing brackets, or ')' before '(', give "", which callers
    // report as an error.
    if ((line.indexOf('(') > -1)
        && (line.indexOf(')') > -1)
        && (line.indexOf(')') > line.indexOf('('))) {
      param = line.substring(line.indexOf('(')+1, line.indexOf(')'));
      param = replaceScriptVariables(param);
    }
    return param;
  }


  /**
   * Get all Hexadecimal and Decimal variables value from Context
   *
   * @param line : String
   * @return line
   */
  protected String replaceScriptVariables(String line) {
    // Hexadecimal must run first. "[&" starts with "[", so the decimal pass would otherwise look
    // up "&name" and blank the line.
    line = replaceAllParametersHexa(line);
    line = replaceAllParametersDecimal(line);
    return line;
  }


  /**
   * Replace all Hexadecimal variables from the line and the HashMap
   *
   * @param line : String
   * @return line
   */
  private String replaceAllParametersHexa(String line) {
    int openBracketPos;
    int closeBracketPos;
    boolean replaced;
    do {
      replaced = false;
      openBracketPos = line.indexOf(SCRIPT_HEXADECIMAL_VAR_START);
      // The ']' is searched from the "[&" onward, so earlier ']' characters are ignored.
      closeBracketPos = line.indexOf(SCRIPT_VAR_END, openBracketPos);
      // An empty name "[&]" or a missing ']' ends the loop, leaving later variables untouched.
      if ((openBracketPos > -1)
          && (closeBracketPos > -1)
          && (openBracketPos + SCRIPT_HEXADECIMAL_VAR_START.length() < closeBracketPos)) {
        String variable = line
            .substring(openBracketPos + SCRIPT_HEXADECIMAL_VAR_START.length(), closeBracketPos);
        ScriptElement element = scriptElements.get(variable);
        if (element != null) {
          int value = element.getValue();
          LOGGER.debug("Replace variable : " + variable);
          // e.g. value 255 gives "0xff": lowercase, unpadded, and a negative value gives its
          // 32-bit two's complement form.
          line = line.substring(0, openBracketPos) + "0x" + Integer.toHexString(value) + line
              .substring(closeBracketPos + 1);
          replaced = true;
        } else {
          LOGGER.warn("Variable not found");
          // An unknown name blanks the whole line. The loop then ends and callers see missing
          // parameters.
          line = "";
        }
      }
    } while (replaced);
    return line;
  }


  /**
   * Replace all Decimal variables from the line and the HashMap
   *
   * @param line : String
   * @return String line
   */
  private String replaceAllParametersDecimal(String line) {
    int openBracketPos;
    int closeBracketPos;
    boolean replaced;
    do {
      replaced = false;
      openBracketPos = line.indexOf(SCRIPT_DECIMAL_VAR_START);
      // Here ']' is the first one in the whole line, not the first after '['. A ']' before the '['
      // stops substitution.
      closeBracketPos = line.indexOf(SCRIPT_VAR_END);
      if ((openBracketPos > -1)
          && (closeBracketPos > -1)
          && (openBracketPos + SCRIPT_DECIMAL_VAR_START.length() < closeBracketPos)) {
        String variable = line.substring(openBracketPos + SCRIPT_DECIMAL_VAR_START.length(), closeBracketPos);
        ScriptElement element = scriptElements.get(variable);
        if (element != null) {
          int value = element.getValue();
          LOGGER.debug("Replace variable : " + variable);
          // e.g. with i = 3, the parameter "[i]00" becomes "300".
          line = line.substring(0, openBracketPos) + Integer.toString(value) + line
              .substring(closeBracketPos + 1);
          replaced = true;
        } else {
          LOGGER.warn("Variable not found");
          line = "";
        }
      }
    } while (replaced);
    return line;
  }

}
