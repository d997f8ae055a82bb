/*
 * Binds one command definition from XML through JAXB. Field access maps the private fields by
 * their annotations, so the getters only return what was read and give null for an absent element
 * or attribute.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One command of an API version: its id, name, help text, raw text template and parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Cmd {

    /**
     * Taken from the versionNB attribute of the Cmd element, not from a child element.
     */
    @XmlAttribute(name = "versionNB")
    private String versionNB;

    @XmlElement(name = "CMD_ID")
    private String cmdId;

    @XmlElement(name = "CMD_NAME")
    private String cmdName;

    @XmlElement(name = "CMD_INFO")
    private String cmdInfo;

    @XmlElement(name = "CMD_RAW")
    private String cmdRaw;

    /**
     * Null when the command has no CmdParams element, so callers check it before calling getParam.
     */
    @XmlElement(name = "CmdParams")
    private CmdParams cmdParams;

    public String getVersionNB() {
        return versionNB;
    }

    public String getCMDID() {
        return cmdId;
    }

    public String getCMDNAME() {
        return cmdName;
    }

    public String getCMDINFO() {
        return cmdInfo;
    }

    public String getCMDRAW() {
        return cmdRaw;
    }

    public CmdParams getCmdParams() {
        return cmdParams;
    }
}
