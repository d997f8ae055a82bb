package com.st.mtt.datatreatmentapi.datastream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named set of text items. A producer sets item values and then confirms them; one
 * confirmation fires one ItemChanged event and then one ItemSent event, whose source is this
 * stream, holding all current values.
 */
public class DTDataStream {

    private final String id;
    private final Map<String, DTDataItem> items = new LinkedHashMap<>();
    private final List<DTDataStreamItemChangedListener> changedListeners = new CopyOnWriteArrayList<>();
    private final List<DTDataStreamItemSentListener> sentListeners = new CopyOnWriteArrayList<>();

    public DTDataStream(String id) {
        this.id = id;
    }

    public DTDataStream(String id, DTDataItem firstItem) {
        this(id);
        addItem(firstItem);
    }

    /**
     * Copy with the same id and copies of the items and their values; no listener.
     */
    @Override
    public synchronized DTDataStream clone() {
        DTDataStream copy = new DTDataStream(id);
        for (DTDataItem item : items.values()) {
            copy.addItem(new DTDataItem(item));
        }
        return copy;
    }

    public String getId() {
        return id;
    }

    public synchronized void addItem(DTDataItem item) {
        items.put(item.getId(), item);
    }

    /**
     * Removes every item, for a stream whose set of items changes from one update to the next.
     */
    public synchronized void clearItems() {
        items.clear();
    }

    public synchronized String[] listItemIds() {
        return items.keySet().toArray(new String[0]);
    }

    /**
     * @return the value of the item, or null when the stream has no such item
     */
    public synchronized String getStringValue(String itemId) {
        DTDataItem item = items.get(itemId);
        return item == null ? null : item.getValue();
    }

    /**
     * Sets the value of an item, adding a text item of that id when the stream has none.
     */
    public synchronized void setValue(String itemId, String value) {
        DTDataItem item = items.get(itemId);
        if (item == null) {
            item = new DTDataItem(itemId, DTDataItem.dtType.TEXT);
            items.put(itemId, item);
        }
        item.setValue(value);
    }

    public void addDataStreamListener(DTDataStreamItemChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addDataStreamListener(DTDataStreamItemSentListener listener) {
        sentListeners.add(listener);
    }

    /**
     * Tells the listeners that the item values set so far form one update.
     */
    public void confirmItemChanges() {
        DTDataStreamItemChangedEvent changed = new DTDataStreamItemChangedEvent(this);
        for (DTDataStreamItemChangedListener listener : changedListeners) {
            listener.dtDataStreamItemChanged(changed);
        }
        DTDataStreamItemSentEvent sent = new DTDataStreamItemSentEvent(this);
        for (DTDataStreamItemSentListener listener : sentListeners) {
            listener.dtDataStreamItemSent(sent);
        }
    }
}
