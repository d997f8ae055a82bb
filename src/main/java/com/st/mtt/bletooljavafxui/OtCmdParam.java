package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;

/**
 * One parameter of an OpenThread command, as the command browser shows it in its parameter grid:
 * the description read from the board's command list and the value typed last. A parameter with
 * a picklist is chosen in it; the value is free text otherwise, checked against min and max.
 */
public class OtCmdParam implements CommandParamItf {

    private final String name;
    private String type = "";
    private String min = "";
    private String max = "";
    private String defaultValue = "";
    private String info = "";
    private String value = "";
    private String picklist = "";

    public OtCmdParam(String name) {
        this.name = name;
    }

    /**
     * Sets the field of the description that this OT parameter id carries.
     */
    void setField(enumSetValue id, String text) {
        switch (id) {
            case MDL_SET_OT_PARAM_TYPE:
                type = text;
                break;
            case MDL_SET_OT_PARAM_MIN:
                min = text;
                break;
            case MDL_SET_OT_PARAM_MAX:
                max = text;
                break;
            case MDL_SET_OT_PARAM_DEFAULT:
                defaultValue = text;
                break;
            case MDL_SET_OT_PARAM_INFO:
                info = text;
                break;
            case MDL_SET_OT_PARAM_VALUE:
                value = text;
                break;
            case MDL_SET_OT_PARAM_PICKLIST:
                picklist = text;
                break;
            default:
                break;
        }
    }

    void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getParameter() {
        return name;
    }

    @Override
    public boolean getIsEditable() {
        return true;
    }

    @Override
    public boolean getIsEnumerable() {
        return !picklist.isEmpty();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public String getLiteral() {
        return "-1";
    }

    @Override
    public String getPicklist() {
        return picklist;
    }

    @Override
    public String getMaxValue() {
        return max;
    }

    @Override
    public String getMinValue() {
        return min;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * An optional parameter left empty is not range-checked.
     */
    @Override
    public String getEscapeValue() {
        return "";
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean getNeedAction() {
        return false;
    }
}
