/*
 * Pairs a group name with its list of bits.
 */
package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of option-byte bits.
 */
public class Category {
	private String name;
	private ArrayList<Bit> bits;

	/**
	 * The name is converted once through Programmer.byteArrayToString; the bit list is kept as
	 * passed and getBits returns that same list.
	 */
	public Category(byte[] name, ArrayList<Bit> bits) {
		this.name = Programmer.byteArrayToString(name);
		this.bits = bits;
	}

	public String getName() {
		return name;
	}

	public List<Bit> getBits() {
		return bits;
	}
}
