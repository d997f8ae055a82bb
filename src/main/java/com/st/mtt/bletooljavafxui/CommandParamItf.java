package com.st.mtt.bletooljavafxui;

/**
 * One parameter row of a command parameter grid: the details the Model sends for a command
 * parameter (BLE command details, OpenThread command parameters).
 */
public interface CommandParamItf {

    String getParameter();

    boolean getIsEditable();

    boolean getIsEnumerable();

    String getValue();

    String getInfo();

    /**
     * @return the literal text of the value, "-1" when the parameter has no literal column
     */
    String getLiteral();

    /**
     * @return the allowed values, ";"-separated
     */
    String getPicklist();

    String getMaxValue();

    String getMinValue();

    /**
     * @return the value type, e.g. "hex"
     */
    String getType();

    String getEscapeValue();

    String getDefaultValue();

    /**
     * @return true when a change of this parameter needs an action of the command pane
     */
    boolean getNeedAction();
}
