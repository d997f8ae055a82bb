package com.st.mtt.bletoolaciprotocol;

import com.st.mtt.rfcommonplugin.GenericFunctions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One ACI or HCI command to send: its table entry (name, packet indicator, opcode and parameter
 * names) and its parameter block as it goes on the wire (multi-byte fields little-endian). Standard
 * HCI opcodes are OGF &lt;&lt; 10 | OCF, vendor ones 0xFC00 | CGID &lt;&lt; 7 | CID (the tables'
 * getOCF is not used for them).
 */
public class AciCmd {
	private static final Logger LOGGER = LogManager.getLogger(AciCmd.class.getName());

	private final String name;
	private final EHCIPacketIndicator packetType;
	private final int opCode;
	/**
	 * EHciCmdParameters constant names, null when the command takes no parameter.
	 */
	private final String[] cmdParam;
	private final byte[] parameters;

	private AciCmd(String name, EHCIPacketIndicator packetType, int opCode, String[] cmdParam, byte[] parameters) {
		this.name = name;
		this.packetType = packetType;
		this.opCode = opCode;
		this.cmdParam = cmdParam;
		this.parameters = (parameters == null) ? new byte[0] : parameters;
		LOGGER.debug("ACI command [" + name + "] - " + this.parameters.length + " parameter bytes");
	}

	public AciCmd(EHciCmd cmd) {
		this(cmd, null);
	}

	public AciCmd(EGATTCmd cmd) {
		this(cmd, null);
	}

	public AciCmd(EHciCmd cmd, byte[] parameters) {
		this(cmd.getName(), cmd.getPacketType(), HCICmdPacket.getOpCode(cmd.getOGF(), cmd.getOCF()), cmd.getCmdParam(), parameters);
	}

	public AciCmd(EHalCmd cmd, byte[] parameters) {
		this(cmd.getName(), cmd.getPacketType(), HCICmdPacket.getVendorOpCode(cmd.getCGID(), cmd.getCID()), cmd.getCmdParam(), parameters);
	}

	public AciCmd(EGAPCmd cmd, byte[] parameters) {
		this(cmd.getName(), cmd.getPacketType(), HCICmdPacket.getVendorOpCode(cmd.getCGID(), cmd.getCID()), cmd.getCmdParam(), parameters);
	}

	public AciCmd(EGATTCmd cmd, byte[] parameters) {
		this(cmd.getName(), cmd.getPacketType(), HCICmdPacket.getVendorOpCode(cmd.getCGID(), cmd.getCID()), cmd.getCmdParam(), parameters);
	}

	public AciCmd(EL2CAPCmd cmd, byte[] parameters) {
		this(cmd.getName(), cmd.getPacketType(), HCICmdPacket.getVendorOpCode(cmd.getCGID(), cmd.getCID()), cmd.getCmdParam(), parameters);
	}

	/**
	 * Builds the command named as in EAciCmd for the given stack version (the first table entry of
	 * that name compatible with it) from the user's values, one per parameter, separated by ";".
	 * A value is hexadecimal text; a fixed-size field is sent little-endian, a field of variable
	 * size byte by byte as written. userValues null gives the command without parameter block.
	 *
	 * @throws IllegalArgumentException for an unknown command or a missing value
	 */
	public static AciCmd getAciCmd(String cmdName, String userValues, Version version) {
		for (EHciCmd cmd : EHciCmd.values())
			if (cmd.isCompatible(version) && cmd.getName().equals(cmdName))
				return new AciCmd(cmd, buildParameters(cmd.getCmdParam(), userValues));
		for (EHalCmd cmd : EHalCmd.values())
			if (cmd.isCompatible(version) && cmd.getName().equals(cmdName))
				return new AciCmd(cmd, buildParameters(cmd.getCmdParam(), userValues));
		for (EGAPCmd cmd : EGAPCmd.values())
			if (cmd.isCompatible(version) && cmd.getName().equals(cmdName))
				return new AciCmd(cmd, buildParameters(cmd.getCmdParam(), userValues));
		for (EGATTCmd cmd : EGATTCmd.values())
			if (cmd.isCompatible(version) && cmd.getName().equals(cmdName))
				return new AciCmd(cmd, buildParameters(cmd.getCmdParam(), userValues));
		for (EL2CAPCmd cmd : EL2CAPCmd.values())
			if (cmd.isCompatible(version) && cmd.getName().equals(cmdName))
				return new AciCmd(cmd, buildParameters(cmd.getCmdParam(), userValues));
		throw new IllegalArgumentException("Unknown ACI command " + cmdName);
	}

	/**
	 * @return the EHciCmdParameters constant names of the parameters of the command named as in
	 *         EAciCmd for the given stack version, null when it takes none
	 * @throws IllegalArgumentException for an unknown command
	 */
	public static String[] getCmdParam(String cmdName, Version version) {
		return getAciCmd(cmdName, null, version).getCmdParam();
	}

	private static byte[] buildParameters(String[] cmdParam, String userValues) {
		if (cmdParam == null || userValues == null) {
			return new byte[0];
		}
		String[] values = userValues.isEmpty() ? new String[0] : userValues.split(";", -1);
		if (values.length < cmdParam.length) {
			throw new IllegalArgumentException(cmdParam.length + " parameters expected, " + values.length + " given");
		}
		byte[] block = new byte[0];
		for (int i = 0; i < cmdParam.length; i++) {
			EHciCmdParameters param = EHciCmdParameters.valueOf(cmdParam[i]);
			byte[] field;
			if (param.getLength() == Constant.VARIABLE_LENGTH) {
				String digits = GenericFunctions.remove0x(values[i].trim());
				field = new byte[(digits.length() + 1) / 2];
				// read least significant byte first, then turn around to keep the written order
				byte[] reversed = GenericFunctions.getBytesFromHexadecimalString(digits, field.length);
				for (int j = 0; j < field.length; j++)
					field[j] = reversed[field.length - 1 - j];
			} else {
				field = GenericFunctions.getBytesFromHexadecimalString(values[i].trim(), param.getLength());
			}
			byte[] longer = new byte[block.length + field.length];
			System.arraycopy(block, 0, longer, 0, block.length);
			System.arraycopy(field, 0, longer, block.length, field.length);
			block = longer;
		}
		return block;
	}

	/**
	 * @return the name shared by the version variants of the command
	 */
	public String getName() {
		return name;
	}

	public int getOpCode() {
		return opCode;
	}

	/**
	 * @return EHciCmdParameters constant names of the parameters, null when there is none
	 */
	public String[] getCmdParam() {
		return cmdParam;
	}

	/**
	 * @return the parameter block as it goes on the wire
	 */
	public byte[] getParameters() {
		return parameters;
	}

	/**
	 * @return the whole packet: [indicator][opcode LSB][opcode MSB][length][parameters]
	 */
	public byte[] getRawValue() {
		return new HCICmdPacket(packetType, opCode, parameters).getRawValue();
	}
}
