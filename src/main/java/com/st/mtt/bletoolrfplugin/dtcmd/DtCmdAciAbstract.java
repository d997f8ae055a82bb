package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.AciRespElement;
import com.st.mtt.bletoolaciprotocol.EHCIEvents;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.bletoolrfplugin.ConstantsDef;
import com.st.mtt.bletoolrfplugin.ItfAciDataStream;
import com.st.mtt.bletoolrfplugin.ble.AciDeviceMaster;
import com.st.mtt.bletoolrfplugin.ble.AciRespManager;
import com.st.mtt.bletoolrfplugin.ble.AciWatchdog;
import com.st.mtt.datatreatmentapi.command.DTCommand;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the BLE data-treatment command handlers. A command sends getAciCommands(), then the
 * commands added to aciCmdList or through setAdditionnalCommand, one at a time on the device of its
 * "COM PORT": each is handed to sendACIResultToDTCmdObject as sent, then with each event received
 * until that method reports it answered. The command ends once nothing is left to send or an error
 * is set, with setResult(OK) or the error; a command left without answer for the watchdog time
 * ends with "No response".
 */
public abstract class DtCmdAciAbstract implements ItfDtCmd, ItfAciCmd, ConstantsDef {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAciAbstract.class.getName());

	protected DTCommand dtCmdCurrent;

	protected ItfAciDataStream dataStreamItf;

	/**
	 * Packet type shown on the ACI log: the command name or the event text.
	 */
	protected String typeToDisplay = "";

	/**
	 * Error of the command; "" while there is none.
	 */
	protected String errorCode = "";

	/**
	 * ACI commands still to send, in order.
	 */
	protected final LinkedList<AciCmd> aciCmdList = new LinkedList<>();

	private String comPort = "";
	private AciCmd aciCmdInProgress;
	private boolean finished;

	@Override
	public void setDataStreamItf(ItfAciDataStream dataStreamItf) {
		this.dataStreamItf = dataStreamItf;
	}

	@Override
	public synchronized void initDtCmd(DTCommand currentDtCmd) {
		LOGGER.trace("BEGIN");
		dtCmdCurrent = currentDtCmd;
		comPort = currentDtCmd.getParameterValue(CMD_PARAMETER_COM_PORT);
		aciCmdList.addAll(0, getAciCommands());
		if (!AciDeviceMaster.getAciDeviceMaster().startDtCmd(comPort, this)) {
			finished = true;
			sendError(CMD_ERROR_WRONG_PORT);
		}
		LOGGER.trace("END");
	}

	/**
	 * @return the value of the parameter of the command in progress, "" when it has none
	 */
	protected String getParameter(String name) {
		String value = dtCmdCurrent.getParameterValue(name);
		return (value == null) ? "" : value.trim();
	}

	/**
	 * @return the command named as in EAciCmd, in the variant for the stack version of the port,
	 *         built from the ";"-separated values
	 */
	protected AciCmd getAciCmd(String cmdName, String values) {
		return AciCmd.getAciCmd(cmdName, values, getVersion());
	}

	/**
	 * @return the BLE stack version of the device on the port of the command in progress
	 */
	protected Version getVersion() {
		return AciDeviceMaster.getAciDeviceMaster().getVersion(comPort);
	}

	@Override
	public void setAdditionnalCommand(AciCmd aciCmd) {
		aciCmdList.add(aciCmd);
	}

	/**
	 * Logs each packet on ACI_LOGS; a Command Complete or Command Status answering originAciCmd
	 * answers it, and a status other than 0x00 there is an error.
	 */
	@Override
	public boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp) {
		typeToDisplay = AciRespManager.isDecodedCmd(aciResp) ? originAciCmd.getName() : AciRespManager.getEventCodeName(aciResp);
		if (dataStreamItf != null) {
			dataStreamItf.feedAciLogDataStream(comPort, typeToDisplay, aciResp);
		}
		if (!isAnswerOf(originAciCmd, aciResp)) {
			return true;
		}
		if (!ACI_RESP_SUCCESS.equals(AciRespManager.getStatus(aciResp))) {
			errorCode = CMD_ERROR_UNDEFINED;
		}
		return false;
	}

	/**
	 * @return true for a Command Complete or Command Status event carrying the opcode of aciCmd
	 */
	protected boolean isAnswerOf(AciCmd aciCmd, AciResp aciResp) {
		String event = AciRespManager.getEventCodeName(aciResp);
		if (!EHCIEvents.HCI_COMMAND_COMPLETE_EVENT.getLiteral().equals(event)
				&& !EHCIEvents.HCI_COMMAND_STATUS_EVENT.getLiteral().equals(event)) {
			return false;
		}
		for (AciRespElement element : aciResp.getAciPacketResp()) {
			if (ACICMD_PARAM_EVENT_COMMAND_OPCODE_NAME.equalsIgnoreCase(element.getParameters())) {
				byte[] opCode = element.getValue();
				return ((opCode[0] & 0xFF) << 8 | (opCode[1] & 0xFF)) == aciCmd.getOpCode();
			}
		}
		return false;
	}

	/**
	 * Called by the device master with each packet received on the port while this command is in
	 * progress.
	 */
	public synchronized void aciRespReceived(AciResp aciResp) {
		if (finished || aciCmdInProgress == null) {
			return;
		}
		if (!sendACIResultToDTCmdObject(aciCmdInProgress, aciResp)) {
			AciWatchdog.cancel();
			sendNextAciCmd();
		}
	}

	/**
	 * Called by the device master when the command's turn on its port comes: sends its first ACI
	 * command.
	 */
	public synchronized void start() {
		sendNextAciCmd();
	}

	/**
	 * Ends the command with "No response" (watchdog expiry).
	 */
	public synchronized void noResponse() {
		if (!finished) {
			LOGGER.warn("No response to " + ((aciCmdInProgress == null) ? "" : aciCmdInProgress.getName()) + " on " + comPort);
			errorCode = CMD_ERROR_NO_RESPONSE;
			end();
		}
	}

	private void sendNextAciCmd() {
		if (!errorCode.isEmpty() || aciCmdList.isEmpty()) {
			end();
			return;
		}
		aciCmdInProgress = aciCmdList.pollFirst();
		sendACIResultToDTCmdObject(aciCmdInProgress, new AciResp(aciCmdInProgress));
		// armed before the write, so that a fast answer finds the timer to cancel
		AciWatchdog.arm(this::noResponse);
		AciWatchdog.start(AciWatchdog.Timeout.DEFAULT_TIMEOUT);
		if (!AciDeviceMaster.getAciDeviceMaster().sendAciCmd(comPort, aciCmdInProgress)) {
			errorCode = CMD_ERROR_WRONG_PORT;
			end();
		}
	}

	private void end() {
		finished = true;
		AciWatchdog.cancel();
		AciDeviceMaster.getAciDeviceMaster().endDtCmd(comPort, this);
		if (errorCode.isEmpty()) {
			setResult(CMD_RESULT_OK);
		} else {
			sendError(errorCode);
		}
	}

	/**
	 * Ends the command in progress with success.
	 */
	public void setResult(String result) {
		dtCmdCurrent.setResult(result);
	}

	/**
	 * Ends the command in progress with the error text; its result becomes "ERROR".
	 */
	public void sendError(String error) {
		dtCmdCurrent.setError(error);
	}
}
