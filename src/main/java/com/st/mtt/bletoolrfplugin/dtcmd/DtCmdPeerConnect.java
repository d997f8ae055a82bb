package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDevice;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceActionItf.ActionStatus;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceBuilder;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceCache;
import com.st.mtt.bletoolrfplugin.peerdevice.PeerDeviceConnect;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PEER_CONNECT: connects to the device of "Peer_Address" found by a scan (which gave its address
 * type), discovers its GATT profile (connection, discovery, disconnection), then connects again
 * and stays connected. The device and its profile replace the scanned one in the cache; the
 * result is the profile serialized (JSON).
 */
public class DtCmdPeerConnect extends DtCmdPeerDeviceAbstract {
	private static final Logger LOGGER = LogManager.getLogger(DtCmdPeerConnect.class.getName());

	private PeerDeviceBuilder builder;

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdPeerConnect();
	}

	@Override
	public List<AciCmd> getAciCommands() {
		LOGGER.trace(LOG_BEGIN);
		PeerDevice scanned = getPeerDevice();
		if (scanned != null) {
			builder = new PeerDeviceBuilder(scanned.getAddress(), scanned.getAddressType(), "", this);
		}
		return startPeerActions();
	}

	@Override
	protected PeerDeviceActionItf nextPeerAction(ActionStatus status) {
		if (status == null) {
			return builder;
		}
		if (status.getStatus() == PeerDeviceActionItf.Status.PEER_DISCONNECTION) {
			PeerDeviceCache.getInstance().addDevice(builder.getPeerDevice());
			return new PeerDeviceConnect(builder.getPeerDevice(), this);
		}
		return null;
	}

	@Override
	public void setResult(String result) {
		dtCmdCurrent.setResult(builder.getPeerDevice().getProfile().getSerialized());
	}
}
