/*
 * Describes one option-byte field: its name and description decoded from byte arrays, width,
 * offset, access code and current value. The constructor picks the display kind once, and
 * setBitValue is the only mutator, called by OptionBytesAdapter.updateOptionBytes.
 */
package com.st.ob;

import com.st.api.Programmer;

import java.util.ArrayList;

public class Bit {
	
	public enum DisplayNode {
		CHECKBOX,
		COMBOBOX,
		TEXTFIELDS,
		TEXTFIELD;
	}
	
	/**
	 * Matched by ordinal against native access codes (R_ACCESS 0, W_ACCESS 1, RW_ACCESS 2,
	 * RWE_ACCESS 3), so reordering these breaks that match.
	 */
	public enum ACCESS_TYPE {
		R_ACCESS,
		W_ACCESS,
		RW_ACCESS,
		RWE_ACCESS;
	};
	
	private String name;
	private String description;
	
	private ArrayList<BitValue> values = null;
	private BitCoefficient equation = null;
	
	private int bitValue;
	
	private DisplayNode display;
	private int bitWidth;
	private int bitOffset;
	private int bitAccess;
	
	/**
	 * Width 1 gives CHECKBOX. Otherwise, a non-empty values list gives COMBOBOX. Otherwise, an
	 * equation with multiplier at least 1 and offset at least 0 gives TEXTFIELDS and is kept;
	 * getEquation stays null in every other case. Anything else gives TEXTFIELD. Example: width 4,
	 * no values, multiplier 2, offset 0 gives TEXTFIELDS. values must be non-null unless width is
	 * 1.
	 */
	public Bit(byte[] name, byte[] description, int bitWidth, ArrayList<BitValue> values, BitCoefficient equation, int bitValue, int bitOffset, int bitAccess) {
		this.name = Programmer.byteArrayToString(name);
		this.description = Programmer.byteArrayToString(description);
		this.bitWidth = bitWidth;
		if (this.bitWidth == 1) {
			this.display = DisplayNode.CHECKBOX;
		} else {
			if (!values.isEmpty()) {
				this.display = DisplayNode.COMBOBOX;
			} else if (equation != null && equation.getMultiplier() >= 1 && equation.getOffset() >= 0) {
				this.display = DisplayNode.TEXTFIELDS;
				this.equation = equation;
			} else {
				this.display = DisplayNode.TEXTFIELD;
			}
		}
		this.values = values;
		this.bitValue = bitValue;
		this.bitOffset = bitOffset;
		this.bitAccess = bitAccess;
	}


	public String getName() {
		return name;
	}
	

	public String getDescription() {
		return description;
	}
	
	public int getBitWidth() {
		return bitWidth;
	}


	public int getBitOffset() {
		return bitOffset;
	}


	public ArrayList<BitValue> getValues() {
		return values;
	}
	
	public BitCoefficient getEquation() {
		return equation;
	}
	
	public int getBitValue() {
		return bitValue;
	}
	
	public void setBitValue(int bitValue) {
		this.bitValue = bitValue;
	}
	
	public DisplayNode getDisplay() {
		return display;
	}
	
	public int getBitAccess() {
		return bitAccess;
	}
}
