/*
 * Turns the command's parameters into the ACI commands to send, in order: one
 * ACI_GAP_SET_DISCOVERABLE built from eleven parameters, then an ACI_GAP_UPDATE_ADV_DATA only when
 * advertising data is given; DtCmdAciAbstract sends them one at a time and ends the command.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ADVERTISING_SETUP: makes the device discoverable (ACI_GAP_SET_DISCOVERABLE: event type,
 * intervals, own address type, filter policy, local name, service UUID list, connection
 * intervals), then adds the Advertising_Data structures, when given, to what it advertises.
 */
public class DtCmdAdvSetup extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAdvSetup.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAdvSetup();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		StringBuilder values = new StringBuilder();
		// The array order is the parameter order of the discoverable command; a missing parameter
		// gives an empty field, and each value, the last included, is followed by the separator.
		for (String name : new String[] { CMD_PARAMETER_ADV_EVENT_TYPE, CMD_PARAMETER_ADV_INTERVAL_MIN,
				CMD_PARAMETER_ADV_INTERVAL_MAX, CMD_PARAMETER_OWN_ADDRESS_TYPE, CMD_PARAMETER_ADV_FILTER_POLICY,
				CMD_PARAMETER_LOCAL_NAME_LENGTH, CMD_PARAMETER_LOCAL_NAME, CMD_PARAMETER_SERVICE_UUID_LENGTH,
				CMD_PARAMETER_SERVICE_UUID_LIST, CMD_PARAMETER_SLAVE_CONN_INTERVAL_MIN,
				CMD_PARAMETER_SLAVE_CONN_INTERVAL_MAX }) {
			values.append(getParameter(name)).append(CMD_PARAMETER_ACICMD_SEPARATOR);
		}
		aciCmds.add(getAciCmd("ACI_GAP_SET_DISCOVERABLE", values.toString()));
		String advData = GenericFunctions.remove0x(getParameter(CMD_PARAMETER_ADV_DATA));
		if (!advData.isEmpty()) {
			// The length field is the byte count of the hex digits, rounded up: "020106" gives (6
			// + 1) / 2 = 3, so the values are "0x03;020106".
			aciCmds.add(getAciCmd("ACI_GAP_UPDATE_ADV_DATA",
					String.format("0x%02X;", (advData.length() + 1) / 2) + advData));
		}
		return aciCmds;
	}
}
