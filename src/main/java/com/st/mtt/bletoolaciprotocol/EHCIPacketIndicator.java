package com.st.mtt.bletoolaciprotocol;

/**
 * First byte of every packet on the serial link (H4 packet indicator). Commands to the second
 * core ("C2") and to the first core ("C1") have their own indicators, and so have their answers.
 */
public enum EHCIPacketIndicator {

	HCI_COMMAND_PACKET((byte) 0x01),
	HCI_ACL_DATA_PACKET((byte) 0x02),
	HCI_EVENT_PACKET((byte) 0x04),
	SYSTEM_COMMAND_PACKET((byte) 0x10),
	SYSTEM_RESPONSE_PACKET((byte) 0x11),
	SYSTEM_EVENT_PACKET((byte) 0x12),
	LOCAL_COMMAND_PACKET((byte) 0x20),
	LOCAL_RESPONSE_PACKET((byte) 0x21),

	/**
	 * Fallback for any other first byte, 0x00 included.
	 */
	UNKNOWN_PACKET((byte) 0x00);

	private byte indicator;

	EHCIPacketIndicator(byte indicator) {
		this.indicator = indicator;
	}

	public byte getIndicator() {
		return indicator;
	}

	/**
	 * @return the constant carrying the given indicator byte, UNKNOWN_PACKET if none does.
	 */
	public static EHCIPacketIndicator getPacketIndicator(byte indicator) {
		for (EHCIPacketIndicator packet : EHCIPacketIndicator.values())
			if (packet.getIndicator() == indicator)
				return packet;
		return UNKNOWN_PACKET;
	}
}
