package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.UART;

/**
 * IOStream of an ACI (H4) device: each frame is one packet. An event packet is
 * [indicator][event code][length][length bytes], an ACL data packet is
 * [indicator][handle 2][length 2, little-endian][length bytes]. Bytes of an incomplete packet stay
 * in the buffer; a byte that starts no known packet is handed over alone.
 */
public class AciIOStream extends IOStream {

	public AciIOStream(UART uart, int maxBufferSize) {
		super(uart, maxBufferSize);
	}

	/**
	 * @return true for the indicators of the packets the device sends with an event layout
	 */
	public static boolean isEventPacket(byte indicator) {
		switch (EHCIPacketIndicator.getPacketIndicator(indicator)) {
		case HCI_EVENT_PACKET:
		case SYSTEM_RESPONSE_PACKET:
		case SYSTEM_EVENT_PACKET:
		case LOCAL_RESPONSE_PACKET:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int analyzeBuffer(byte[] buffer) {
		int frameLength;
		if (lengthOfReceivedRaw == 0) {
			return 0;
		} else if (isEventPacket(buffer[0])) {
			frameLength = (lengthOfReceivedRaw < 3) ? Integer.MAX_VALUE : 3 + (buffer[2] & 0xFF);
		} else if (buffer[0] == EHCIPacketIndicator.HCI_ACL_DATA_PACKET.getIndicator()) {
			frameLength = (lengthOfReceivedRaw < 5) ? Integer.MAX_VALUE
					: 5 + ((buffer[3] & 0xFF) | (buffer[4] & 0xFF) << 8);
		} else {
			return 1;
		}
		return (frameLength <= lengthOfReceivedRaw) ? frameLength : 0;
	}
}
