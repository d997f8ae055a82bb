/*
 * Turns notifications or indications on or off for one characteristic of a connected peer, through
 * the peer action chain. getAciCommands fetches the peer and starts the chain. nextPeerAction is
 * first called with a null status to build the write, then with that write's status, which ends
 * the chain. The given handle is matched against each characteristic's declaration and value
 * handles in the discovered profile, and the configuration value is written to the matching
 * characteristic's descriptor handle.
 */
package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bleservices.GATTCharacteristics;
import com.st.mtt.bleservices.GATTServices;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCharWriter;
import com.st.mtt.rfcommonplugin.GenericFunctions;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PEER_NOTIFY: writes "Peer_Charac_Config" (0x01 notifications, 0x02 indications, 0x00 none) to
 * the client characteristic configuration descriptor of the characteristic "Peer_Charac_Handle"
 * (its declaration or value handle) in the profile discovered on "Peer_Address". The values
 * then received go to GATT_ATTRIBUTE_VALUE.
 */
public class DtCmdPeerNotify extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerNotify.class.getName());

	private PeerDevice peerDevice;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPeerNotify();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		peerDevice = getPeerDevice();
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		// A non-null status means the single write has finished, so no further action follows.
		if (status != null) {
			return null;
		}
		// The parameter is hex text with or without 0x; for example "0x000E" parses to 14.
		int handle = Integer.parseInt(GenericFunctions.remove0x(getParameter(CMD_PARAMETER_PEER_CHARACTERISTIC_HANDLE)), 16);
		String cccdHandle = "0";
		for (GATTServices service : peerDevice.getProfile().getServices()) {
			for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
				if (Integer.parseInt(characteristic.getCharHandle(), 16) == handle
						|| Integer.parseInt(characteristic.getCharValueHandle(), 16) == handle) {
					// When several characteristics match, the last one in profile order gives the
					// handle.
					cccdHandle = peerDevice.getProfile().getMyCharacteristicCCCDHandle(characteristic.getUuidOfCharacteristics());
				}
			}
		}
		// "0" remains when no characteristic matched or the lookup gave "0", so the parameter is
		// reported as wrong.
		if ("0".equals(cccdHandle)) {
			errorCode = CMD_ERROR_WRONG_PARAMETER;
			return null;
		}
		// The descriptor value is written as 2 bytes.
		return new PeerDeviceCharWriter(peerDevice, cccdHandle, 2, getParameter(CMD_PARAMETER_PEER_CHARACTERISTIC_CONFIG), this);
	}
}
