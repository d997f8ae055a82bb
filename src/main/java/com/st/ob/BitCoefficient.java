package com.st.ob;

/**
 * Equation of an option-byte bit: shown value = bit value * multiplier + offset.
 */
public class BitCoefficient {
	private int multiplier;
	private int offset;

	public BitCoefficient(int multiplier, int offset) {
		this.multiplier = multiplier;
		this.offset = offset;
	}

	public int getMultiplier() {
		return multiplier;
	}

	public int getOffset() {
		return offset;
	}
}
