package com.st.mtt.datatreatmentapi.command;

/**
 * One named parameter of a DTCommand. Its value starts as the default value; every value is text.
 */
public class DTCmdParameter {

    /**
     * Kind of value a parameter holds.
     */
    public enum Type {
        TEXT
    }

    private final String name;
    private final Type type;
    private String value;

    public DTCmdParameter(String name, Type type, String defaultValue) {
        this.name = name;
        this.type = type;
        this.value = defaultValue;
    }

    /**
     * Copy holding the same name, type and current value.
     */
    DTCmdParameter(DTCmdParameter other) {
        this(other.name, other.type, other.value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
