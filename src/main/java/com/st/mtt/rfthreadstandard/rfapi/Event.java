package com.st.mtt.rfthreadstandard.rfapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One event of an API version: the id the device echoes, its name and description, the response
 * line templates (EVENT_RAW, one element each) and its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Event {

    @XmlAttribute(name = "versionNB")
    private String versionNB;

    @XmlElement(name = "EVENT_ID")
    private String eventId;

    @XmlElement(name = "EVENT_NAME")
    private String eventName;

    @XmlElement(name = "EVENT_DESC")
    private String eventDesc;

    @XmlElement(name = "EVENT_RAW")
    private List<String> eventRaw;

    @XmlElement(name = "EventFields")
    private EventFields eventFields;

    public String getVersionNB() {
        return versionNB;
    }

    public String getEVENTID() {
        return eventId;
    }

    public String getEVENTNAME() {
        return eventName;
    }

    public String getEVENTDESC() {
        return eventDesc;
    }

    public List<String> getEVENTRAW() {
        if (eventRaw == null) {
            eventRaw = new ArrayList<>();
        }
        return eventRaw;
    }

    public EventFields getEventFields() {
        return eventFields;
    }
}
