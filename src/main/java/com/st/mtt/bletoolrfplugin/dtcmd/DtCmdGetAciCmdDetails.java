package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmdParameters;
import com.st.mtt.bletoolaciprotocol.Version;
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
 * "P&lt;i&gt;_ACI_..." per row, its value being the default value: first the three fields of the
 * packet header (packet type, opcode, parameter length; not editable), then the parameters.
 * Nothing is sent to a device.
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
		String name = getParameter(CMD_PARAMETER_ACICMD_NAME);
		Version version = AciDeviceMaster.getAciDeviceMaster().getVersion(getParameter(CMD_PARAMETER_COM_PORT));
		String[] cmdParam;
		byte[] header;
		try {
			cmdParam = AciCmd.getCmdParam(name, version);
			header = AciCmd.getAciCmd(name, null, version).getRawValue();
		} catch (IllegalArgumentException e) {
			sendError(CMD_ERROR_WRONG_COMMAND);
			return;
		}
		DTDataStream ds = dataStreamItf.getDataStream(DATASTREAM_ACICMD_DETAILS);
		ds.clearItems();
		int length = 0;
		for (int i = 0; cmdParam != null && i < cmdParam.length; i++) {
			EHciCmdParameters param = EHciCmdParameters.valueOf(cmdParam[i]);
			publish(ds, DtCmdAciCmd.HEADER_FIELDS + i, param.getName(), param.getDefaultValue(), param.getInfo(), param.getMinValue(),
					param.getMaxValue(), param.getPicklist(), param.isEnumerable(), param.isEditable(), param.isNeedCheck(),
					param.getEscapeValue());
			length += param.isNeedCheck() ? 0 : param.getLength();
		}
		// the fields of the packet header come first, as ACI_CMD_PARAMS carries them
		String opcode = String.format("0x%02X%02X", header[2], header[1]);
		String type = String.format("0x%02X", header[0]);
		String size = String.format("0x%02X", length);
		publish(ds, 0, "Packet_Type", type, "HCI packet type", type, type, "", false, false, false, "");
		publish(ds, 1, "Command_Opcode", opcode, "Opcode of the command", opcode, opcode, "", false, false, false, "");
		publish(ds, 2, "Parameter_Total_Length", size, "Size of the fixed-size parameters", size, size, "", false, false,
				false, "");
		ds.confirmItemChanges();
		setResult(CMD_RESULT_OK);
	}

	/**
	 * Publishes the 12 items of the parameter row index, its value being its default value.
	 */
	private static void publish(DTDataStream ds, int index, String name, String value, String info, String min,
			String max, String picklist, boolean enumerable, boolean editable, boolean needCheck, String escape) {
		String prefix = DATASTREAM_ACICMD_DETAILS_PARAM_PREFIX + index + "_";
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_PARAMETER_STRING, name);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_VALUE_STRING, value);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_LITERAL_STRING, "");
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_INFO_STRING, info);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_MIN_VALUE_STRING, min);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_MAX_VALUE_STRING, max);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_DEFAULT_VALUE_STRING, value);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_PICKLIST_STRING, picklist);
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_IS_ENUMERABLE, Boolean.toString(enumerable));
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_IS_EDITABLE, Boolean.toString(editable));
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_NEED_CHECK, Boolean.toString(needCheck));
		ds.setValue(prefix + DATASTREAM_ITEM_ACICMD_DETAILS_ESCAPE_CHAR, escape);
	}
}
