/*
 * Keeps one process-wide map of peer devices keyed by address, reached through a lazily created
 * single instance; lookups go by address directly or by connection handle through a scan.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import java.util.HashMap;
import java.util.Map;

public class PeerDeviceCache {
    HashMap<String, PeerDevice> deviceList = new HashMap<>();

    private PeerDeviceCache(){}

    public static PeerDeviceCache getInstance() {
        return PeerDeviceCacheHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen exactly once.
     */
    private static class PeerDeviceCacheHolder {

        private static final PeerDeviceCache INSTANCE = new PeerDeviceCache();
    }

    public void addDevice(PeerDevice newDevice) {
        // A device whose address is already present replaces the earlier entry.
        deviceList.put(newDevice.getAddress(), newDevice);
    }

    // @returns null if not found
    public PeerDevice getDevice(String address) {
        return deviceList.get(address);
    }

    public void flushCache() {
        deviceList.clear();
    }

    // @Returns a PeerDevice using the Handle (not the address!)
    public PeerDevice findDevice(String connectionHandle) {
        // Linear scan; if several devices share a handle, which one is returned depends on HashMap
        // iteration order.
        for(Map.Entry<String, PeerDevice> peer : deviceList.entrySet()) {
            if(peer.getValue().getConnectionHandle().equals(connectionHandle))
                return peer.getValue();
        }
        return null;
    }
}
