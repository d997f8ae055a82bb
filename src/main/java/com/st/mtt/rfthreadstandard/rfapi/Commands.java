/*
 * Wraps the repeated Cmd elements as one list.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * List of the commands.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Commands {

    @XmlElement(name = "Cmd")
    private List<Cmd> cmd;

    /**
     * Creates the list on first use, so an empty section gives an empty list; the stored list
     * itself is returned.
     */
    public List<Cmd> getCmd() {
        if (cmd == null) {
            cmd = new ArrayList<>();
        }
        return cmd;
    }
}
