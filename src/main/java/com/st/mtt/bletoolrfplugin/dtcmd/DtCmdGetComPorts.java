/*
 * Publishes, without touching any device, the serial ports UART reports as available, joined into
 * one item of the AVAILABLE_COM_PORTS data stream. The result is set in initDtCmd, so no ACI
 * command is queued.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.uart.UART;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GET_COM_PORTS: publishes the serial ports not opened by this program, ";"-separated, on
 * AVAILABLE_COM_PORTS item "List". Nothing is sent to a device.
 */
public class DtCmdGetComPorts extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdGetComPorts.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdGetComPorts();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		return new LinkedList<>();
	}

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace(LOG_BEGIN);
		dtCmdCurrent = currentDtCmd;
		DTDataStream ds = dataStreamItf.getDataStream(DATASTREAM_AVAILABLE_COM_PORTS);
		// With no such data stream to write to, the command fails before any port is listed.
		if (ds == null) {
			sendError(CMD_ERROR_DS_ACP);
			return;
		}
		// Ports COM3 and COM5 give "COM3;COM5", and no port gives an empty string;
		// confirmItemChanges then publishes the value.
		ds.setValue(DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING,
				String.join(CMD_PARAMETER_ACICMD_SEPARATOR, new UART().getPortComAvailable()));
		ds.confirmItemChanges();
		setResult(CMD_RESULT_OK);
	}
}
