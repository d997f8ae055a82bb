package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CHECK_ACICMD_DETAILS: checks the ";"-separated values ACI_CMD_PARAMS (after the three fields of
 * the packet header) of the ACI command
 * ACI_CMD_NAME (variant as for GET_ACICMD_DETAILS), one per parameter: hexadecimal, one of the
 * picklist when the parameter has one, else within its min and max, unless it is the escape value;
 * a length parameter must give the size of the field of variable size after it. A wrong value
 * gives the error "Bad parameter". Nothing is sent to a device.
 */
public class DtCmdCheckAciCmdDetails extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCheckAciCmdDetails.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCheckAciCmdDetails();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		return new LinkedList<>();
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace(LOG_BEGIN);
		dtCmdCurrent = currentDtCmd;
		String[] cmdParam;
		try {
			cmdParam = AciCmd.getCmdParam(getParameter(CMD_PARAMETER_ACICMD_NAME),
					AciDeviceMaster.getAciDeviceMaster().getVersion(getParameter(CMD_PARAMETER_COM_PORT)));
		} catch (IllegalArgumentException e) {
			sendError(CMD_ERROR_WRONG_COMMAND);
			return;
		}
		if (cmdParam == null) {
			setResult(CMD_RESULT_OK);
			return;
		}
		String[] values = DtCmdAciCmd.values(getParameter(CMD_PARAMETER_ACICMD_PARAMETERS))
				.split(CMD_PARAMETER_ACICMD_SEPARATOR, -1);
		boolean good = values.length >= cmdParam.length;
		String[] adjusted = good ? DtCmdAciCmd.adjustLengths(cmdParam, values) : values;
		for (int i = 0; good && i < cmdParam.length; i++) {
			good = isGood(EHciCmdParameters.valueOf(cmdParam[i]), values[i].trim())
					&& (adjusted[i].equals(values[i]) || toNumber(adjusted[i]).equals(toNumber(values[i].trim())));
		}
		if (good) {
			setResult(CMD_RESULT_OK);
		} else {
			sendError(com.st.mtt.rfcommonplugin.ConstantsDef.CMD_ERROR_BAD_PARAMETER);
		}
	}

	private static boolean isGood(EHciCmdParameters param, String value) {
		if (!param.isEditable() || (!param.getEscapeValue().isEmpty() && param.getEscapeValue().equalsIgnoreCase(value))) {
			return true;
		}
		String digits = GenericFunctions.remove0x(value);
		if (!digits.matches("[0-9a-fA-F]+")) {
			return digits.isEmpty() && param.isNeedCheck();
		}
		if (param.isNeedCheck()) {
			return true;
		}
		BigInteger number = toNumber(digits);
		if (param.isEnumerable()) {
			for (String item : param.getPicklist().split(CMD_PARAMETER_ACICMD_SEPARATOR)) {
				if (number.equals(toNumber(item))) {
					return true;
				}
			}
			return false;
		}
		return number.compareTo(toNumber(param.getMinValue())) >= 0 && number.compareTo(toNumber(param.getMaxValue())) <= 0;
	}

	/**
	 * @return the value of hexadecimal text ("0x" optional); a text that is not hexadecimal is -1
	 */
	private static BigInteger toNumber(String hex) {
		String digits = GenericFunctions.remove0x(hex);
		return digits.matches("[0-9a-fA-F]+") ? new BigInteger(digits, 16) : BigInteger.ONE.negate();
	}
}
