package com.st.mtt.datatreatmentapi.datastream;

/**
 * One named item of a DTDataStream; its value is text and starts empty.
 */
public class DTDataItem {

    /**
     * Kind of value an item holds.
     */
    public enum dtType {
        TEXT
    }

    private final String id;
    private final dtType type;
    private String value = "";

    public DTDataItem(String id, dtType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Copy holding the same id, type and value.
     */
    DTDataItem(DTDataItem other) {
        this(other.id, other.type);
        this.value = other.value;
    }

    String getId() {
        return id;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
