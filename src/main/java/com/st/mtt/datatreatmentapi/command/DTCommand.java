package com.st.mtt.datatreatmentapi.command;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A command offered by a plugin: an id, a help text, named text parameters and, once run, a result
 * or an error. Setting either fires a DTCommandResultEvent to the result listeners. A clone gets
 * its own copies of the parameters and keeps the listeners, so a result of a clone reaches the
 * listeners added to its template.
 */
public class DTCommand {

    private static final Logger LOGGER = LogManager.getLogger(DTCommand.class.getName());

    /**
     * Kind of result a command gives.
     */
    public enum ResultType {
        TEXT
    }

    /** Result set together with the error text when the command fails. */
    public static final String RESULT_ERROR = "ERROR";

    private final String id;
    private final String helpText;
    private final ResultType resultType;
    private final List<DTCmdParameter> parameters;
    private final List<DTCommandResultEventListener> listeners;
    private String pluginName;
    private volatile String result;
    private volatile String error;

    public DTCommand(String id, String helpText, ResultType resultType, ArrayList<DTCmdParameter> parameters) {
        this(id, helpText, resultType, parameters, new CopyOnWriteArrayList<>());
    }

    private DTCommand(String id, String helpText, ResultType resultType, List<DTCmdParameter> parameters,
            List<DTCommandResultEventListener> listeners) {
        this.id = id;
        this.helpText = helpText;
        this.resultType = resultType;
        this.parameters = parameters;
        this.listeners = listeners;
    }

    /**
     * Copy with new parameter objects holding the current values, the same plugin name and the
     * same listeners; no result.
     */
    @Override
    public DTCommand clone() {
        ArrayList<DTCmdParameter> params = new ArrayList<>();
        for (DTCmdParameter param : parameters) {
            params.add(new DTCmdParameter(param));
        }
        DTCommand copy = new DTCommand(id, helpText, resultType, params, new CopyOnWriteArrayList<>(listeners));
        copy.pluginName = pluginName;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public List<DTCmdParameter> getParameters() {
        return parameters;
    }

    /**
     * @return the value of the parameter with that name, or null when the command has none
     */
    public String getParameterValue(String name) {
        for (DTCmdParameter param : parameters) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    /**
     * Sets the value of the parameter with that name; a name the command does not have is logged.
     */
    public void updateParameterValue(String name, String value) {
        for (DTCmdParameter param : parameters) {
            if (param.getName().equals(name)) {
                param.setValue(value);
                return;
            }
        }
        LOGGER.warn("Command " + id + " has no parameter " + name);
    }

    public void addCommandEventListener(DTCommandResultEventListener listener) {
        listeners.add(listener);
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    /**
     * Ends the command with success and tells the listeners.
     */
    public void setResult(String result) {
        this.error = null;
        this.result = result;
        fireResult();
    }

    /**
     * Ends the command with a failure: result "ERROR" and the error text; tells the listeners.
     */
    public void setError(String error) {
        this.error = error;
        this.result = RESULT_ERROR;
        fireResult();
    }

    private void fireResult() {
        DTCommandResultEvent event = new DTCommandResultEvent(this);
        for (DTCommandResultEventListener listener : listeners) {
            listener.dtCommandResult(event);
        }
    }
}
