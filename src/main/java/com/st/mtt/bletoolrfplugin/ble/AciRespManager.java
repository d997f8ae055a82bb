package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.EHciEventParameters;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.GenericFunctions;

/**
 * Reads the fields of a decoded ACI packet. Values are given as hex text, "0x" followed by two
 * upper-case digits per byte, most significant first ("0x0801", "0x0C0A"); a field the packet does
 * not carry gives "" (a status gives "0x00", as a packet without status reports no failure).
 */
public final class AciRespManager implements ConstantsDef {

	private AciRespManager() {
	}

	public static boolean isDecodedCmd(AciResp aciResp) {
		return aciResp.isDecodedCmd();
	}

	public static boolean isEvent(AciResp aciResp) {
		return !aciResp.isDecodedCmd();
	}

	/**
	 * @return the first "Status" value, "0x00" when there is none
	 */
	public static String getStatus(AciResp aciResp) {
		AciRespElement status = find(aciResp, ACICMD_PARAM_STATUS);
		return (status == null) ? ACI_RESP_SUCCESS : GenericFunctions.convertRawToString(status.getValue());
	}

	/**
	 * @return the event text (EHCIEvents literal, e.g. "Command Complete"), "" for a command
	 */
	public static String getEventCodeName(AciResp aciResp) {
		return literal(aciResp, ACICMD_PARAM_EVENT_CODE_NAME);
	}

	/**
	 * @return the LE meta sub-event name (EHCIEventsLeMeta constant name)
	 */
	public static String getSubEventCodeName(AciResp aciResp) {
		return literal(aciResp, EHciCmdParameters.SUBEVENT_CODE.getName());
	}

	public static String getConnectionHandleValue(AciResp aciResp) {
		return value(aciResp, ACICMD_PARAM_EVENT_CONNECTION_HANDLE);
	}

	/**
	 * @return the vendor event code, e.g. "0x0C10"
	 */
	public static String getEcodeValue(AciResp aciResp) {
		return value(aciResp, ACICMD_PARAM_EVENT_ECODE_NAME);
	}

	/**
	 * @return the value of an attribute read response
	 */
	public static String getAttributeValue(AciResp aciResp) {
		return value(aciResp, EHciEventParameters.VALUE_OF_ATTRIBUTE.getName());
	}

	/**
	 * @return the value of the named parameter, most significant byte first, null when the packet
	 *         does not carry it
	 */
	public static byte[] getValue(AciResp aciResp, String parameter) {
		AciRespElement element = find(aciResp, parameter);
		return (element == null) ? null : element.getValue();
	}

	/**
	 * Names are compared ignoring case: the event tables spell one field in several ways.
	 */
	private static AciRespElement find(AciResp aciResp, String parameter) {
		for (AciRespElement element : aciResp.getAciPacketResp()) {
			if (parameter.equalsIgnoreCase(element.getParameters())) {
				return element;
			}
		}
		return null;
	}

	private static String value(AciResp aciResp, String parameter) {
		AciRespElement element = find(aciResp, parameter);
		return (element == null) ? "" : GenericFunctions.convertRawToString(element.getValue());
	}

	private static String literal(AciResp aciResp, String parameter) {
		AciRespElement element = find(aciResp, parameter);
		return (element == null) ? "" : element.getLiteral();
	}
}
