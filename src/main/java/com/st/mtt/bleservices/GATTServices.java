package com.st.mtt.bleservices;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * One primary service of a GATT profile, built from one entry of a Read By Group Type response.
 * The entry is hex text without "0x", the wire bytes reversed (most significant first): UUID
 * (4 or 32 digits), end group handle (4), attribute handle (4). Handles are hex digits without
 * "0x".
 */
public class GATTServices implements Serializable {

	private String attributeHandle;
	private String endGroupHandle;
	private String uuid;
	private final LinkedList<GATTCharacteristics> characteristicsList = new LinkedList<>();

	public void setAttribute(String entryHex) {
		int end = entryHex.length();
		attributeHandle = entryHex.substring(end - 4);
		endGroupHandle = entryHex.substring(end - 8, end - 4);
		uuid = entryHex.substring(0, end - 8);
	}

	public String getAttributeHandle() {
		return attributeHandle;
	}

	public String getEndGroupHandle() {
		return endGroupHandle;
	}

	public String getUUID() {
		return uuid;
	}

	/**
	 * Discovery gives no name to a service; it is known by its UUID.
	 *
	 * @return null
	 */
	public String getName() {
		return null;
	}

	public void addCharacteristic(GATTCharacteristics characteristic) {
		characteristicsList.add(characteristic);
	}

	public List<GATTCharacteristics> getCharacteristicsList() {
		return characteristicsList;
	}
}
