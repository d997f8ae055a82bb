/*
 * Is the root element that JAXB unmarshals, holding the three top-level sections of the file.
 */
package com.st.mtt.rfthreadstandard.rfapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a command XML file: its versions, commands and events.
 */
@XmlRootElement(name = "Elements")
@XmlAccessorType(XmlAccessType.FIELD)
public class Elements {

    @XmlElement(name = "Versions")
    private Versions versions;

    @XmlElement(name = "Commands")
    private Commands commands;

    @XmlElement(name = "Events")
    private Events events;

    /**
     * Each section getter returns null when the file lacks that element, unlike the list getters
     * of Versions, Commands and Events, which create an empty list.
     */
    public Versions getVersions() {
        return versions;
    }

    public Commands getCommands() {
        return commands;
    }

    public Events getEvents() {
        return events;
    }
}
