package com.st.mtt.bletoolaciprotocol;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds one command packet for the serial link, the mirror of HCIEventPacket:
 * [packet indicator][opcode LSB][opcode MSB][parameter length][parameters]. Standard HCI opcodes
 * are OGF &lt;&lt; 10 | OCF; the vendor (ACI) opcodes have OGF 0x3F and OCF CGID &lt;&lt; 7 | CID.
 */
public class HCICmdPacket {
	private static final Logger LOGGER = LogManager.getLogger(HCICmdPacket.class.getName());
	private byte[] rawValue;

	/**
	 * @param packetType: packet indicator, the first byte of the packet
	 * @param opCode: 16-bit opcode, sent little-endian
	 * @param parameters: the parameter block as it goes on the wire, or null for none
	 */
	public HCICmdPacket(EHCIPacketIndicator packetType, int opCode, byte[] parameters) {
		int length = (parameters == null) ? 0 : parameters.length;
		this.rawValue = new byte[4 + length];
		this.rawValue[0] = packetType.getIndicator();
		this.rawValue[1] = (byte) (opCode & 0xFF);
		this.rawValue[2] = (byte) ((opCode >> 8) & 0xFF);
		this.rawValue[3] = (byte) length;
		if (length > 0) {
			System.arraycopy(parameters, 0, this.rawValue, 4, length);
		}
		LOGGER.debug("Command packet: opcode [" + String.format("0x%04X", opCode) + "] - " + length + " parameter bytes");
	}

	/**
	 * @return the whole packet, starting with the packet indicator
	 */
	public byte[] getRawValue() {
		return this.rawValue;
	}

	/**
	 * @return the opcode OGF &lt;&lt; 10 | OCF, where OCF holds up to 10 bits
	 */
	public static int getOpCode(byte ogf, int ocf) {
		return ((ogf & 0x3F) << 10) | (ocf & 0x3FF);
	}

	/**
	 * @return the vendor opcode 0xFC00 | CGID &lt;&lt; 7 | CID
	 */
	public static int getVendorOpCode(byte cgid, byte cid) {
		return getOpCode(EOFGValue.VENDOR_SPECIFIC_COMMANDS.getOGF(), ((cgid & 0x07) << 7) | (cid & 0x7F));
	}
}
