package com.st.mtt.bletoolaciprotocol;

/**
 * Command group ids (CGID) of the vendor opcodes. The command table of each group is EHalCmd,
 * EGAPCmd, EGATTCmd and EL2CAPCmd.
 */
public enum ECGIDValue {

	HAL((byte) 0x00),
	GAP((byte) 0x01),
	GATT((byte) 0x02),
	L2CAP((byte) 0x03);

	private byte cgid;

	ECGIDValue(byte cgid) {
		this.cgid = cgid;
	}

	public byte getCGID() {
		return cgid;
	}

	/**
	 * @return the group name ("HAL", "GAP", "GATT", "L2CAP"), "UNKNOWN" for another id.
	 */
	public static String getCGIDName(byte cgid) {
		for (ECGIDValue group : ECGIDValue.values())
			if (group.getCGID() == cgid)
				return group.name();
		return "UNKNOWN";
	}
}
