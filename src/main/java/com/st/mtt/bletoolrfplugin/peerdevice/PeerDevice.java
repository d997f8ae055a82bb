package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bleservices.GATTProfile;

/**
 * A remote BLE device: its address and address type (hex text), its connection handle ("" while
 * not connected, else the hex text of the handle, e.g. "0x0801"), its state and the GATT profile
 * discovered on it.
 */
public class PeerDevice {

	public enum DeviceState {
		NOT_CONNECTED,
		CONNECTING,
		CONNECTED,
		SERVICE_DISCOVERY_ONGOING,
		CHARACTERISTICS_DISCOVERY_ONGOING,
		DESCRIPTOR_DISCOVERY_ONGOING,
		DISCONNECTION_ONGOING,
		READING,
		WRITING
	}

	private final String address;
	private final String addressType;
	/**
	 * Advertising data the device was found with.
	 */
	private final String data;
	private String connectionHandle = "";
	private DeviceState state = DeviceState.NOT_CONNECTED;

	final GATTProfile profile = new GATTProfile();

	public PeerDevice(String address, String addressType, String data) {
		this.address = address;
		this.addressType = addressType;
		this.data = data;
	}

	public String getAddress() {
		return address;
	}

	public String getAddressType() {
		return addressType;
	}

	/**
	 * @return the name shown in the logs: the address, and the advertising data when known
	 */
	public String getName() {
		return (data == null || data.isEmpty()) ? address : address + " (" + data + ")";
	}

	public String getConnectionHandle() {
		return connectionHandle;
	}

	public void setConnectionHandle(String connectionHandle) {
		this.connectionHandle = connectionHandle;
	}

	public GATTProfile getProfile() {
		return profile;
	}

	public DeviceState getState() {
		return state;
	}

	public void setState(DeviceState state) {
		this.state = state;
	}
}
