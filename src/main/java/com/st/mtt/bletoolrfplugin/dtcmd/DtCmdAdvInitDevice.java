package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ADVERTISING_INIT_DEVICE: sets the public address of the device, its PA level, initialises GATT
 * and GAP in the role given, then writes the local name to the device name characteristic
 * (Service_Handle, Dev_Name_Char_Handle, Val_Offset, Local_Name_Length, Local_Name).
 */
public class DtCmdAdvInitDevice extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdAdvInitDevice.class.getName());

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdAdvInitDevice();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		aciCmds.add(DtCmdConfigureOnlineBeacon.getAddressCmd(getParameter(CMD_PARAMETER_DEVICE_PUBLIC_ADDRESS), "0"));
		aciCmds.add(getAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", "0x01;" + getParameter(CMD_PARAMETER_PA_LEVEL)));
		aciCmds.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
		aciCmds.add(getAciCmd("ACI_GAP_INIT", getParameter(CMD_PARAMETER_DEVICE_ROLE) + ";0x00;"
				+ getParameter(CMD_PARAMETER_LOCAL_NAME_LENGTH)));
		aciCmds.add(getAciCmd("ACI_GATT_UPDATE_CHAR_VALUE", String.join(CMD_PARAMETER_ACICMD_SEPARATOR,
				getParameter(CMD_PARAMETER_SERVICE_HANDLE), getParameter(CMD_PARAMETER_DEV_NAME_CHAR_HANDLE),
				getParameter(CMD_PARAMETER_VAL_OFFSET), getParameter(CMD_PARAMETER_LOCAL_NAME_LENGTH),
				getParameter(CMD_PARAMETER_LOCAL_NAME))));
		return aciCmds;
	}
}
