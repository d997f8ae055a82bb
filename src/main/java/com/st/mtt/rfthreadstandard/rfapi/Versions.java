/*
 * Wraps the repeated Version elements as one list.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * List of the versions of the API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Versions {

    @XmlElement(name = "Version")
    private List<Version> version;

    /**
     * Creates the list on first use, so a file without Version elements gives an empty list; the
     * stored list itself is returned.
     */
    public List<Version> getVersion() {
        if (version == null) {
            version = new ArrayList<>();
        }
        return version;
    }
}
