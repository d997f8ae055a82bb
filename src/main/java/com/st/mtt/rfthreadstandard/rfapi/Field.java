/*
 * Binds one Field element: its name and the ErrorValue entries listed under it.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One field of an event, with the values that mean an error.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Field {

    @XmlElement(name = "FIELD_NAME")
    private String fieldName;

    /**
     * Each ErrorValue element adds one entry, in the order of the XML.
     */
    @XmlElement(name = "ErrorValue")
    private List<ErrorValue> errorValue;

    public String getFIELDNAME() {
        return fieldName;
    }

    public List<ErrorValue> getErrorValue() {
        // Creates the list on first use, so a field without ErrorValue elements gives an empty
        // list, never null.
        if (errorValue == null) {
            errorValue = new ArrayList<>();
        }
        return errorValue;
    }
}
