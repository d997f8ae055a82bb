package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

/**
 * What the BLE plugin offers to its ACI commands and devices: the publishing of their packets and
 * of the commands a device supports, and its data streams.
 */
public interface ItfAciDataStream {

	/**
	 * Publishes one packet sent to or received from the device on the ACI_LOGS stream.
	 *
	 * @param typeToDisplay the command name or the event text shown as the packet type
	 */
	void feedAciLogDataStream(String comPort, String typeToDisplay, AciResp aciResp);

	/**
	 * Publishes the ACI commands that the stack version of the device on comPort supports, on the
	 * AVAILABLE_ACICMDS stream.
	 */
	void dtFeedAvailAciCmdsDataStream(String comPort, Version version);

	/**
	 * @return the plugin's data stream of that id (ConstantsDef DATASTREAM_*), null when none
	 */
	DTDataStream getDataStream(String id);
}
