/*
 * Reads the COM PORT, RF_Mode and Device_Role parameters, maps their text to RfDevice modes and
 * roles, and calls open with this handler as the requester. If open reports anything but SUCCESS,
 * the command ends at once with an error. Otherwise it stays unanswered until the device calls
 * setCmdResult. That call ends it with OK for a completed OPEN result, and with the error-code
 * text or an undefined error in any other case.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.OpStatus;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Open COM port Datatreatment command: opens the device in the mode and role
 * asked; the device answers once its version handshake is over.
 */
public class DtCmdOpen extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdOpen.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		// getParameterValue gives null for a missing parameter. A null never equals a constant
		// below, so the mode and role keep their defaults.
		String port = dtCmdCurrent.getParameterValue("COM PORT");
		String rfMode = dtCmdCurrent.getParameterValue("RF_Mode");
		String deviceRole = dtCmdCurrent.getParameterValue("Device_Role");

		// Any other text, for example "MODE_X", leaves UNDEFINED, and that value is still passed
		// to open.
		RfDevice.DeviceMode mode = RfDevice.DeviceMode.UNDEFINED;
		if (RF_MODE_802154.equals(rfMode)) {
			mode = RfDevice.DeviceMode.RF802154;
		} else if (RF_MODE_THREAD.equals(rfMode)) {
			mode = RfDevice.DeviceMode.THREAD;
		} else if (RF_MODE_BLE.equals(rfMode)) {
			mode = RfDevice.DeviceMode.BLE;
		}

		// An unmatched role stays NONE and is passed on in the same way.
		RfDevice.DeviceRole role = RfDevice.DeviceRole.NONE;
		if (DEVICE_ROLE_DUT.equals(deviceRole)) {
			role = RfDevice.DeviceRole.DUT;
		} else if (DEVICE_ROLE_TESTER.equals(deviceRole)) {
			role = RfDevice.DeviceRole.TESTER;
		}

		// The device answers through setCmdResult, except when the port cannot be opened at all.
		OpStatus status = pluginItf.getDevice().open(mode, port, role, this);
		if (status != OpStatus.SUCCESS) {
			LOGGER.error("Port " + port + " not opened: " + status);
			sendError(ConstantsDef.CMD_ERROR_OPEN_PORT_COM_FAILED);
		}

		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdOpen();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {

		// Both checks must hold. A complete result for another command id, or an OPEN result with
		// any other status, takes the error branch.
		if (result.getCmdId() == DeviceCmd.DeviceCmdId.OPEN
				&& result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
			setResult(ConstantsDef.CMD_RESULT_OK);
		} else {
			Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
			// Without an ERROR_CODE parameter, the command ends with the undefined error.
			sendError(errorParam == null ? ConstantsDef.CMD_ERROR_UNDEFINED : errorParam.getString());
		}
	}
}
