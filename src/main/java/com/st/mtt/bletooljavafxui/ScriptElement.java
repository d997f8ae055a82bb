package com.st.mtt.bletooljavafxui;

/**
 * A named integer value of a running script, which the [name] and [&name] substitutions of the
 * script lines read.
 */
public class ScriptElement {

    protected String name = "";
    protected int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
