/*
 * Binds one Param element of a command. Every field, including the type, bounds and default, stays
 * as the raw XML text with no parsing or range check.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One parameter of a command: its description (name, type, bounds, default, optional flag, help
 * text, pick list) and its current value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {

    @XmlElement(name = "PARAM_NAME")
    private String paramName;

    @XmlElement(name = "PARAM_TYPE")
    private String paramType;

    /**
     * The bound is text, so a caller must parse it before comparing it with a value; min and max
     * are never checked against each other here.
     */
    @XmlElement(name = "PARAM_MIN")
    private String paramMin;

    @XmlElement(name = "PARAM_MAX")
    private String paramMax;

    @XmlElement(name = "PARAM_DEFAULT")
    private String paramDefault;

    /**
     * Optional flag kept as text, not as a boolean.
     */
    @XmlElement(name = "PARAM_OPTIONAL")
    private String paramOptional;

    @XmlElement(name = "PARAM_INFO")
    private String paramInfo;

    /**
     * The pick list is held as one string and is not split into choices here.
     */
    @XmlElement(name = "PARAM_PICKLIST")
    private String paramPicklist;

    /**
     * The only field with a setter, so it is the only one code can change after unmarshalling.
     */
    @XmlElement(name = "PARAM_VALUE")
    private String paramValue;

    public String getPARAMNAME() {
        return paramName;
    }

    public String getPARAMTYPE() {
        return paramType;
    }

    public String getPARAMMIN() {
        return paramMin;
    }

    public String getPARAMMAX() {
        return paramMax;
    }

    public String getPARAMDEFAULT() {
        return paramDefault;
    }

    public String getPARAMOPTIONAL() {
        return paramOptional;
    }

    public String getPARAMINFO() {
        return paramInfo;
    }

    public String getPARAMPICKLIST() {
        return paramPicklist;
    }

    public String getPARAMVALUE() {
        return paramValue;
    }

    /**
     * Stores the value as given, with no check against the type, bounds or pick list.
     */
    public void setPARAMVALUE(String paramValue) {
        this.paramValue = paramValue;
    }
}
