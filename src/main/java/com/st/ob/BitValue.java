package com.st.ob;

import com.st.api.Programmer;

/**
 * One listed value of an option-byte bit and what it means.
 */
public class BitValue {
	private int value;
	private String description;

	public BitValue(int value, byte[] description) {
		this.value = value;
		this.description = Programmer.byteArrayToString(description);
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
