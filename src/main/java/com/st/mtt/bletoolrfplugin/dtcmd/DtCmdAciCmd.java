package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EAciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ACI_CMD: sends one command that EAciCmd offers for the stack version of the device, named by
 * ACI_CMD_NAME and built from the ";"-separated values of ACI_CMD_PARAMS (after the three fields
 * of the packet header). With
 * ACI_CMD_ADJUST_PARAMS "true" each length parameter is first set to the size of the field of
 * variable size after it. The command and its answers go to ACI_LOGS.
 */
public class DtCmdAciCmd extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciCmd.class.getName());

	/**
	 * Parameters giving the size in bytes of the field of variable size after them.
	 */
	private static final List<String> LENGTH_PARAMS = Arrays.asList(PARAM_LENGTH, PARAM_LOCAL_NAME_LENGTH,
			PARAM_SERVICE_UUID_LENGTH, PARAM_CHAR_VALUE_LENGTH01, PARAM_ATTR_VAL_LEN_GATT, PARAM_VAL_LEN,
			PARAM_CHAR_DESC_VALUE_LENGTH, PARAM_ADV_DATA_LENGTH, PARAM_ADV_DATA_LEN, PARAM_VAL_UPDATE_LENGTH,
			PARAM_ATT_VAL_LEN, PARAM_DESC_VAL_LEN, PARAM_ATTR_VAL_LEN_ATT, PARAM_OOB_DATA_LEN, PARAM_NUM_HANDLES);
	/**
	 * Parameters giving the number of entries (address type and address, 7 bytes each) of the
	 * field after them.
	 */
	private static final List<String> ENTRY_COUNT_PARAMS = Arrays.asList(PARAM_NUM_WHITELIST_ENTRIES,
			PARAM_NUM_OF_RESOLVING_LIST_ENTRIES);
	private static final int ENTRY_SIZE = 7;
	/**
	 * Fields of ACI_CMD_PARAMS before the values: the packet header as GET_ACICMD_DETAILS lists it
	 * (packet type, opcode, parameter length), blank in a script line (" ; ; ;values").
	 */
	static final int HEADER_FIELDS = 3;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAciCmd();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		String name = getParameter(CMD_PARAMETER_ACICMD_NAME);
		try {
			if (!EAciCmd.valueOf(name).cmdAvailable(getVersion())) {
				errorCode = CMD_ERROR_WRONG_COMMAND;
				return aciCmds;
			}
			String values = values(getParameter(CMD_PARAMETER_ACICMD_PARAMETERS));
			if (Boolean.parseBoolean(getParameter(CMD_PARAMETER_ACICMD_ADJUST_PARAMS))) {
				String[] cmdParam = AciCmd.getCmdParam(name, getVersion());
				values = String.join(CMD_PARAMETER_ACICMD_SEPARATOR,
						adjustLengths(cmdParam, values.split(CMD_PARAMETER_ACICMD_SEPARATOR, -1)));
			}
			aciCmds.add(getAciCmd(name, values));
		} catch (IllegalArgumentException e) {
			// an unknown name, too few values or a value that is not hexadecimal
			LOGGER.error("ACI command " + name + " not built: " + e.getMessage());
			errorCode = CMD_ERROR_WRONG_PARAMETER;
		}
		return aciCmds;
	}

	/**
	 * @return the values of ACI_CMD_PARAMS, after the fields of the packet header
	 */
	static String values(String params) {
		String[] fields = params.split(CMD_PARAMETER_ACICMD_SEPARATOR, HEADER_FIELDS + 1);
		return fields.length > HEADER_FIELDS ? fields[HEADER_FIELDS] : "";
	}

	/**
	 * @param cmdParam EHciCmdParameters constant names of the command's parameters (null: none)
	 * @return the values, each length parameter followed by a field of variable size set to the
	 *         size of that field ("0x" and two hex digits)
	 */
	static String[] adjustLengths(String[] cmdParam, String[] values) {
		String[] adjusted = values.clone();
		for (int i = 0; cmdParam != null && i + 1 < cmdParam.length && i + 1 < values.length; i++) {
			boolean entryCount = ENTRY_COUNT_PARAMS.contains(cmdParam[i]);
			if ((LENGTH_PARAMS.contains(cmdParam[i]) || entryCount)
					&& EHciCmdParameters.valueOf(cmdParam[i + 1]).isNeedCheck()) {
				int size = (GenericFunctions.remove0x(values[i + 1].trim()).length() + 1) / 2;
				adjusted[i] = String.format("0x%02X", entryCount ? size / ENTRY_SIZE : size);
			}
		}
		return adjusted;
	}
}
