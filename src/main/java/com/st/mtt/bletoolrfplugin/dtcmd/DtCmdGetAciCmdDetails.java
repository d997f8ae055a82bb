package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GET_ACICMD_DETAILS: publishes the parameters of the ACI command ACI_CMD_NAME, in the variant for
 * the stack version of "COM PORT" ("" for the last version read), on ACICMD_DETAILS: 12 items
 * "P&lt;i&gt;_ACI_..." per parameter, its value being the default value. Nothing is sent to a
 * device.
 */
public class DtCmdGetAciCmdDetails extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetAciCmdDetails.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetAciCmdDetails();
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
		DTDataStream ds = dataStreamItf.getDataStream(DATASTREAM_ACICMD_DETAILS);
		ds.clearItems();
		for (int i = 0; cmdParam != null && i < cmdParam.length; i++) {
			EHciCmdParameters param = EHciCmdParameters.valueOf(cmdParam[i]);
			String prefix = DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX + i + "_";
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_PARAMETER_STRING, param.getName());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_VALUE_STRING, param.getDefaultValue());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_LITERAL_STRING, "");
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_INFO_STRING, param.getInfo());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_MIN_VALUE_STRING, param.getMinValue());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_MAX_VALUE_STRING, param.getMaxValue());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_DEFAULT_VALUE_STRING, param.getDefaultValue());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_PICKLIST_STRING, param.getPicklist());
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_IS_ENUMERABLE, Boolean.toString(param.isEnumerable()));
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_IS_EDITABLE, Boolean.toString(param.isEditable()));
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_NEED_CHECK, Boolean.toString(param.isNeedCheck()));
			ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_ESCAPE_CHAR, param.getEscapeValue());
		}
		ds.confirmItemChanges();
		setResult(CMD_RESULT_OK);
	}
}
