package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One parameter of a command, with its current value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {

    @XmlElement(name = "PARAM_VALUE")
    private String paramValue;

    public void setPARAMVALUE(String paramValue) {
        this.paramValue = paramValue;
    }
}
