/*
 * Wraps the repeated Event elements as one list.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * List of the events.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Events {

    @XmlElement(name = "Event")
    private List<Event> event;

    /**
     * Creates the list on first use, so a missing list gives an empty one; the stored list itself
     * is returned.
     */
    public List<Event> getEvent() {
        if (event == null) {
            event = new ArrayList<>();
        }
        return event;
    }
}
