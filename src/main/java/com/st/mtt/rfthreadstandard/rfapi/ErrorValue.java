/*
 * Binds one ErrorValue element: the field value it matches, and the message and status that go
 * with it.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A field value with its message and the success status ("true"/"false") it gives.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorValue {

    /**
     * Read from the value attribute, while the message and the status come from child elements.
     */
    @XmlAttribute(name = "value")
    private String value;

    @XmlElement(name = "ERROR_MSG")
    private String errorMsg;

    /**
     * Kept as text; this class does not turn it into a boolean.
     */
    @XmlElement(name = "ERROR_STATUS")
    private String errorStatus;

    public String getValue() {
        return value;
    }

    public String getERRORMSG() {
        return errorMsg;
    }

    public String getERRORSTATUS() {
        return errorStatus;
    }
}
