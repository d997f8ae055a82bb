package com.st.mtt.bleservices;

import java.io.Serializable;

/**
 * One descriptor of a characteristic, built from one handle-UUID pair of a Find Information
 * response: hex text without "0x", the wire bytes reversed (most significant first), UUID then
 * handle (4 digits). Format "0x01" gives a 16-bit UUID (4 digits), "0x02" a 128-bit one (32).
 */
public class GATTDescriptor implements Serializable {

	private String descriptorHandle;
	private String descriptorCode;
	private String handleUUIDPair;

	public void setHandleUUIDPair(String pairHex, String format) {
		int uuidLength = "0x02".equalsIgnoreCase(format) ? 32 : 4;
		handleUUIDPair = pairHex;
		descriptorCode = pairHex.substring(0, uuidLength);
		descriptorHandle = pairHex.substring(pairHex.length() - 4);
	}

	public String getDescriptorHandle() {
		return descriptorHandle;
	}

	/**
	 * @return the UUID of the descriptor, e.g. "2902" for a client characteristic configuration
	 */
	public String getDescriptorCode() {
		return descriptorCode;
	}

	/**
	 * @return the pair as discovered (the descriptor value itself is not read)
	 */
	public String getDescriptorValue() {
		return handleUUIDPair;
	}
}
