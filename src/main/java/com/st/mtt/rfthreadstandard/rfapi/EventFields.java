/*
 * Wraps the repeated Field elements of an event as one list.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * List of the fields of an event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EventFields {

    @XmlElement(name = "Field")
    private List<Field> field;

    /**
     * Creates the list on first use, so an event with no Field elements gives an empty list; the
     * stored list itself is returned.
     */
    public List<Field> getField() {
        if (field == null) {
            field = new ArrayList<>();
        }
        return field;
    }
}
