package com.st.mtt.bletooljavafxui;

/**
 * Receives the parameter values edited in a command parameter grid.
 */
public interface CommandDetailParamCallback {

    /**
     * A parameter got a new value.
     *
     * @param paramIndex index of the parameter in the command
     * @param value its text
     */
    void setCommandParam(int paramIndex, String value);

    /**
     * A parameter whose change needs an action of the command pane was set.
     */
    void specificActionOnCommandDetails();
}
