package com.st.mtt.bletoolaciprotocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a one-byte parameter value to text, using a table chosen by the parameter name.
 */
public class LiteralValue {
	private String literalValue;
	private int literalCode;
	HashMap<Integer, String> hm ;
	/**
	 *	Constructor 
	 * @param param : param command
	 * @param value : raw value from the response
	 */
	public LiteralValue(String param, int value) {
		this.literalValue = "";
		this.literalCode = value;
		this.hm = new HashMap<>();
		// param is the display name of a parameter. Switching on a null String throws
		// NullPointerException, and unknown names leave the table empty.
		switch (param) {
		// Pairing and plain status events share the same table.
		case "STATUS_PAIRING_EVENT" :
		case "STATUS_EVENT" :
			hm.put(0, "Success");
			hm.put(1, "Timeout");
			hm.put(2, "Failed");
			break;
		case "REASON_CODE_PAIRING" :
			hm.put(0, "");
			hm.put(1, "PASSKEY_ENTRY_FAILED");
			hm.put(2,"OOB_NOT_AVAILABLE");
			hm.put(3, "AUTH_REQ_CANNOT_BE_MET");
			hm.put(4, "CONFIRM_VALUE_FAILED");
			hm.put(5, "PAIRING_NOT_SUPPORTED");
			hm.put(6, "INSUFF_ENCRYPTION_KEY_SIZE");
			hm.put(7, "CMD_NOT_SUPPORTED");
			hm.put(8, "UNSPECIFIED_REASON");
			hm.put(9, "VERY_EARLY_NEXT_ATTEMPT");
			hm.put(10, "SM_INVALID_PARAMS");
			hm.put(11, "SMP_SC_DHKEY_CHECK_FAILED");
			hm.put(12, "SMP_SC_NUMCOMPARISON_FAILED");
			break;
		case "ENCRYTION_ENABLED" :
			hm.put(0, "Link level encryption OFF");
			hm.put(1, "Link level encryption is ON with AES-CCM");
			break;
		case "HARDWARE_CODE" :
			hm.put(0, "Not used");
			hm.put(1,"event_act2 error" );
			hm.put(2, "event_time_overrun error");
			hm.put(3, "event_fifo_full error");
			break;		
		default:
			break;
		}

		// Codes missing from the table give null here, which getLiteralValue turns into "".
		this.literalValue = hm.get(this.literalCode);

	}
	/**
	 * Method returning a literal value from a key
	 * @return the literal value, or an empty string when none is known
	 */
	public String getLiteralValue() {
		// An unmapped code and code 0 of REASON_CODE_PAIRING both come back as "".
		if (literalValue == null) {
			return "";
		} else {
			return literalValue; 
		}
	}

	/**
	 * Searches the map for an entry equal to the map itself
	 * @param value
	 * @return Object: the matching entry, or null
	 */
	public Object getKeyFromValue(Map<String, Object> value) {
		for (Map.Entry<String, Object> entry : value.entrySet()) {
			if (entry.equals(value)) {
				return entry;
			}
		}
		return null;

	}
}
