package com.st.mtt.bletoolaciprotocol;

/**
 * Event group ids (EGID, the top 6 bits of a vendor event Ecode). The numbering differs from
 * the command groups of ECGIDValue: L2CAP events are group 2 and GATT events group 3.
 */
public enum EEGIDValue {

	HAL((byte) 0x00),
	GAP((byte) 0x01),
	L2CAP((byte) 0x02),
	GATT((byte) 0x03);

	private byte egid;

	EEGIDValue(byte egid) {
		this.egid = egid;
	}

	public byte getEGID() {
		return egid;
	}

	/**
	 * @return the group name ("HAL", "GAP", "L2CAP", "GATT"), "UNKNOWN" for another id.
	 */
	public static String getEGIDName(byte egid) {
		for (EEGIDValue group : EEGIDValue.values())
			if (group.getEGID() == egid)
				return group.name();
		return "UNKNOWN";
	}
}
