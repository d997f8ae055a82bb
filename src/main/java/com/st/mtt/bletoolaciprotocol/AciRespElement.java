package com.st.mtt.bletoolaciprotocol;

/**
 * One parameter of a decoded ACI packet: its display name, its value (most significant byte
 * first, as HCIEventPacket stores it), the literal text of the value and the info text.
 */
public class AciRespElement {
	private final String parameters;
	private final byte[] value;
	private final String literal;
	private final String info;

	public AciRespElement(String parameters, byte[] value, String literal, String info) {
		this.parameters = parameters;
		this.value = value;
		this.literal = literal;
		this.info = info;
	}

	public String getParameters() {
		return parameters;
	}

	public byte[] getValue() {
		return value;
	}

	public String getLiteral() {
		return literal;
	}

	public String getInfo() {
		return info;
	}
}
