package com.st.mtt.bletoolaciprotocol;

import java.util.HashMap;

/**
 * Hashmap for the ATT error codes (Bluetooth Core specification, Attribute Protocol) and their
 * text, for the error code of a GATT error response event.
 */
public class ErrorCodeATT {

	private String errorCodeValue;
	private int codeError;
	HashMap<Integer, String> hm;

	public ErrorCodeATT(int codeOfError) {
		this.codeError = codeOfError;
		hm = new HashMap<>();
		hm.put(0x01, "Invalid handle");
		hm.put(0x02, "Read not permitted");
		hm.put(0x03, "Write not permitted");
		hm.put(0x04, "Invalid PDU");
		hm.put(0x05, "Insufficient authentication");
		hm.put(0x06, "Request not supported");
		hm.put(0x07, "Invalid offset");
		hm.put(0x08, "Insufficient authorization");
		hm.put(0x09, "Prepare queue full");
		hm.put(0x0A, "Attribute not found");
		hm.put(0x0B, "Attribute not long");
		hm.put(0x0C, "Insufficient encryption key size");
		hm.put(0x0D, "Invalid attribute value length");
		hm.put(0x0E, "Unlikely error");
		hm.put(0x0F, "Insufficient encryption");
		hm.put(0x10, "Unsupported group type");
		hm.put(0x11, "Insufficient resources");
		// A code missing from the table leaves the text null, as in ErrorCode.
		this.errorCodeValue = hm.get(this.codeError);
	}

	/**
	 * Returns the error code value
	 *
	 * @return the error code value, null for a code not in the table
	 */
	public String getErrorCode() {
		return this.errorCodeValue;
	}
}
