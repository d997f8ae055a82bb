package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Get versions Datatreatment command: the result is the version line the
 * device gave when it was opened.
 */
public class DtCmdCliGetVersion extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliGetVersion.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		dtCmdCurrent = currentDtCmd;

		RfDevice device = pluginItf.getDevice();
		if (device.getConnectionState() == RfDevice.ConnectionState.CONNECTED) {
			setResult(device.getVersion());
		} else {
			sendError(ConstantsDef.CMD_ERROR_NO_RESPONSE);
		}

		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliGetVersion();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {
		// No device command is sent.
	}
}
