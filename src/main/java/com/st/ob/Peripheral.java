/*
 * Holds a device's option-byte name, description and bank list.
 */
package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;
import java.util.List;

/**
 * The option bytes of a device: its name, description and banks.
 */
public class Peripheral {
	private String name;
	private String description;
	private ArrayList<Bank> banks;

	/**
	 * Both byte arrays are converted once through Programmer.byteArrayToString; the bank list is
	 * stored and returned as the same object, so changes to it show through getBanks.
	 */
	public Peripheral(byte[] name, byte[] description, ArrayList<Bank> banks) {
		this.name = Programmer.byteArrayToString(name);
		this.description = Programmer.byteArrayToString(description);
		this.banks = banks;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<Bank> getBanks() {
		return banks;
	}
}
