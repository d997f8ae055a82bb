package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One API version: its number, the version it builds on, and whether it is the default one
 * ("true").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Version {

    @XmlAttribute(name = "versionNB")
    private String versionNB;

    @XmlAttribute(name = "baseVersion")
    private String baseVersion;

    @XmlAttribute(name = "defaultVersion")
    private String defaultVersion;

    public String getVersionNB() {
        return versionNB;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getDefaultVersion() {
        return defaultVersion;
    }
}
