/*
 * Wraps the repeated Param elements of a command as one list.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * List of the parameters of a command.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CmdParams {

    @XmlElement(name = "Param")
    private List<Param> param;

    /**
     * Creates the list on first use, so no Param element yields an empty list, never null; the
     * stored list itself is returned.
     */
    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<>();
        }
        return param;
    }
}
