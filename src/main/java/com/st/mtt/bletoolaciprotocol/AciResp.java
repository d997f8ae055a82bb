package com.st.mtt.bletoolaciprotocol;

import java.util.LinkedList;
import java.util.List;

/**
 * One ACI packet in decoded form: an event received from the device (parsed by HCIEventPacket)
 * or a command sent to it (decoded for the log). The first element names the packet: "Event_Code"
 * (value the event code, literal the event text, e.g. "Command Complete") or "Op_Code" (value the
 * opcode, literal the command name); one element per parameter follows.
 */
public class AciResp {
	private static final String EVENT_CODE = "Event_Code";
	private static final String OP_CODE = "Op_Code";

	private final byte[] raw;
	private final boolean decodedCmd;
	private final LinkedList<AciRespElement> aciPacketResp = new LinkedList<>();

	/**
	 * @param raw: one whole event packet, starting with its packet indicator
	 * @param version: BLE stack version of the device, to resolve the command opcodes
	 */
	public AciResp(byte[] raw, Version version) {
		this.raw = raw;
		this.decodedCmd = false;
		HCIEventPacket event = new HCIEventPacket(raw, version);
		aciPacketResp.add(new AciRespElement(EVENT_CODE, new byte[] { event.getEventcode() },
				event.getHCIEvent().getLiteral(), ""));
		List<String> names = event.getHCIEventParameterList();
		List<String> literals = event.getHCIEventLiteralList();
		List<String> infos = event.getHCIEventInfoList();
		for (int i = 0; i < names.size(); i++) {
			aciPacketResp.add(new AciRespElement(names.get(i), event.getHCIEventValueList().get(i),
					i < literals.size() ? literals.get(i) : "", i < infos.size() ? infos.get(i) : ""));
		}
	}

	/**
	 * Decodes a command for the log. A field of variable size takes as many bytes as the one-byte
	 * field before it says, else the bytes left but those of the fixed fields after it.
	 */
	public AciResp(AciCmd aciCmd) {
		this.raw = aciCmd.getRawValue();
		this.decodedCmd = true;
		aciPacketResp.add(new AciRespElement(OP_CODE,
				new byte[] { (byte) (aciCmd.getOpCode() >> 8), (byte) aciCmd.getOpCode() }, aciCmd.getName(), ""));
		String[] cmdParam = aciCmd.getCmdParam();
		byte[] block = aciCmd.getParameters();
		int offset = 0;
		byte[] previous = null;
		for (int i = 0; cmdParam != null && i < cmdParam.length; i++) {
			EHciCmdParameters param = EHciCmdParameters.valueOf(cmdParam[i]);
			int length = param.getLength();
			if (length == Constant.VARIABLE_LENGTH) {
				if (previous != null && previous.length == 1) {
					length = previous[0] & 0xFF;
				} else {
					length = block.length - offset;
					for (int j = i + 1; j < cmdParam.length; j++)
						length -= EHciCmdParameters.valueOf(cmdParam[j]).getLength();
				}
			}
			length = Math.max(0, Math.min(length, block.length - offset));
			byte[] value = new byte[length];
			for (int j = 0; j < length; j++) {
				// fixed-size fields are little-endian on the wire, variable ones as written
				value[j] = (param.getLength() == Constant.VARIABLE_LENGTH) ? block[offset + j] : block[offset + length - 1 - j];
			}
			offset += length;
			previous = value;
			aciPacketResp.add(new AciRespElement(param.getName(), value,
					(length > 0) ? new LiteralValue(param.getName(), value[0] & 0xFF).getLiteralValue() : "", param.getInfo()));
		}
	}

	public List<AciRespElement> getAciPacketResp() {
		return aciPacketResp;
	}

	/**
	 * @return the whole packet, starting with its packet indicator
	 */
	public byte[] getRaw() {
		return raw;
	}

	/**
	 * @return true for a command sent to the device, false for an event received from it
	 */
	public boolean isDecodedCmd() {
		return decodedCmd;
	}
}
