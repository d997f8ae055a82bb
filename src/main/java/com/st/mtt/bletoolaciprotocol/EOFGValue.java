package com.st.mtt.bletoolaciprotocol;

/**
 * Opcode group fields (OGF, the top 6 bits of an opcode) that the protocol code tests.
 */
public enum EOFGValue {

	/**
	 * Vendor (ACI) commands: the 10-bit OCF is CGID &lt;&lt; 7 | CID.
	 */
	VENDOR_SPECIFIC_COMMANDS((byte) 0x3F);

	private byte ogf;

	EOFGValue(byte ogf) {
		this.ogf = ogf;
	}

	public byte getOGF() {
		return ogf;
	}
}
