package com.st.mtt.bleservices;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * One characteristic of a service, built from one entry of a Read By Type response on the
 * characteristic declarations. The entry is hex text without "0x", the wire bytes reversed (most
 * significant first): UUID (4 or 32 digits), value handle (4), properties (2), declaration handle
 * (4). Handles are hex digits without "0x".
 */
public class GATTCharacteristics implements Serializable {

	private String charHandle;
	private String properties;
	private String charValueHandle;
	private String uuid;
	private final LinkedList<GATTDescriptor> descriptorsList = new LinkedList<>();

	public void setAttribute(String entryHex) {
		int end = entryHex.length();
		charHandle = entryHex.substring(end - 4);
		properties = entryHex.substring(end - 6, end - 4);
		charValueHandle = entryHex.substring(end - 10, end - 6);
		uuid = entryHex.substring(0, end - 10);
	}

	public String getCharHandle() {
		return charHandle;
	}

	public String getCharValueHandle() {
		return charValueHandle;
	}

	public String getUuidOfCharacteristics() {
		return uuid;
	}

	/**
	 * Discovery gives no name to a characteristic; it is known by its UUID.
	 *
	 * @return null
	 */
	public String getNameOfCharacteristics() {
		return null;
	}

	public void addDescriptor(GATTDescriptor descriptor) {
		descriptorsList.add(descriptor);
	}

	public List<GATTDescriptor> getDescriptorsList() {
		return descriptorsList;
	}
}
