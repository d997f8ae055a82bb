/*
 * Handles the close command entirely within initDtCmd, on the caller's thread: it closes the
 * plugin's device and ends the command with OK at once. No device command is sent, so setCmdResult
 * has nothing to handle, and each run gets its own instance from newCopy.
 */
package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class managing the Close COM port Datatreatment command.
 */
public class DtCmdCliClose extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

	/**
	 * Initialisation of logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DtCmdCliClose.class.getName());

	@Override
	public void initDtCmd(DTCommand currentDtCmd) {

		LOGGER.trace("BEGIN");

		// Stored in the inherited field before any result is set on it.
		dtCmdCurrent = currentDtCmd;

		pluginItf.getDevice().close();
		// OK is set without looking at anything close returns.
		setResult(ConstantsDef.CMD_RESULT_OK);

		LOGGER.trace("END");
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdCliClose();
	}

	@Override
	public void setCmdResult(DeviceCmdResult result) {
		// No device command is sent.
	}
}
