package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.EGATTCmd;
import com.st.mtt.bletoolaciprotocol.EHalCmd;
import com.st.mtt.bletoolaciprotocol.EHciCmd;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CONFIGURE_ONLINE_BEACON: the device advertises the Beacon_Data structures, not connectable,
 * from Device_Own_Address (Own_Address_Type 0 public, 1 random) at PA_LEVEL.
 */
public class DtCmdConfigureOnlineBeacon extends DtCmdAciAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdConfigureOnlineBeacon.class.getName());

	/**
	 * GAP role of a beacon: broadcaster.
	 */
	private static final String BROADCASTER = "0x02";
	/**
	 * Advertising event type of a beacon: ADV_NONCONN_IND.
	 */
	private static final String NON_CONNECTABLE = "0x03";

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdConfigureOnlineBeacon();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		List<AciCmd> aciCmds = new LinkedList<>();
		String addressType = getParameter(CMD_PARAMETER_OWN_ADDRESS_TYPE);
		aciCmds.add(getAddressCmd(getParameter(CMD_PARAMETER_DEVICE_OWN_ADDRESS), addressType));
		aciCmds.add(getAciCmd("ACI_HAL_SET_TX_POWER_LEVEL", "0x01;" + getParameter(CMD_PARAMETER_PA_LEVEL)));
		aciCmds.add(new AciCmd(EGATTCmd.ACI_GATT_INIT));
		aciCmds.add(getAciCmd("ACI_GAP_INIT", BROADCASTER + ";0x00;0x00"));
		aciCmds.add(getAciCmd("ACI_GAP_SET_NON_CONNECTABLE", NON_CONNECTABLE + CMD_PARAMETER_ACICMD_SEPARATOR + addressType));
		String data = GenericFunctions.remove0x(getParameter(CMD_PARAMETER_BEACON_DATA));
		aciCmds.add(getAciCmd("ACI_GAP_UPDATE_ADV_DATA", String.format("0x%02X;", (data.length() + 1) / 2) + data));
		return aciCmds;
	}

	/**
	 * @param address hex text, most significant byte first (sent least significant first)
	 * @return the command setting the public (address type 0) or random address of the device
	 */
	static AciCmd getAddressCmd(String address, String addressType) {
		byte[] bdAddress = GenericFunctions.getBytesFromHexadecimalString(address, 6);
		if (Integer.parseInt(GenericFunctions.remove0x(addressType), 16) == 1) {
			return new AciCmd(EHciCmd.HCI_LE_SET_RANDOM_ADDRESS, bdAddress);
		}
		// offset 0x00 of the configuration data: the public address, 6 bytes
		byte[] param = new byte[8];
		param[1] = 6;
		System.arraycopy(bdAddress, 0, param, 2, 6);
		return new AciCmd(EHalCmd.ACI_HAL_WRITE_CONFIG_DATA, param);
	}
}
