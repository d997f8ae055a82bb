/*
 * Translates a numeric HCI or stack status code into a readable message. Each instance fills its
 * own map of known codes in the constructor, looks the given code up once and caches the text.
 * getErrorCode then returns that text, which is null for codes absent from the map.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Hashmap for errors codes and his status
 * 
 */
public class ErrorCode {
	
	/**
	 * Message for codeError, fixed at construction; null when the code is not a key of hm.
	 */
	private String errorCodeValue;
	private int codeError;
	/**
	 * Built anew by every constructor call and visible within the package; later edits to it do
	 * not change errorCodeValue, which was read only once.
	 */
	HashMap<Integer, String> hm;
	
	/**
	 * The code is autoboxed to an Integer key, so it must be the unsigned value: a status byte
	 * 0x82 widened as a signed byte gives -126 and matches nothing, while 0x82 gives "No valid
	 * slot". Gaps in the table, such as 0x04, also give null.
	 */
	public ErrorCode(int codeOfError) {
		this.codeError = codeOfError;
		hm = new HashMap<>();
		hm.put(0x00, "SUCCESS");
		hm.put(0x01, "Unknown HCI command");
		hm.put(0x02, "Unknown connection identifier");
		hm.put(0x03, "Hardware failure");
		hm.put(0x05, "Authentication failure");
		hm.put(0x06, "PIN or key missing");
		hm.put(0x07, "Memory capacity exceeded");
		hm.put(0x08, "Connection timeout");
		hm.put(0x09, "Connection limit exceeded");
		hm.put(0x0B, "ACL connection already exists");
		hm.put(0x0C, "Command disallowed");
		hm.put(0x0D, "Connection rejected due to limited resources");
		hm.put(0x0E, "Connection rejected due to security reasons");
		hm.put(0x0F, "Connection rejected due to unacceptable BD_ADDR");
		hm.put(0x10, "Connection accept timeout exceeded");
		hm.put(0x11, "Unsupported feature or parameter value");
		hm.put(0x12, "Invalid HCI command parameters");
		hm.put(0x13, "Remote user terminated connection");
		hm.put(0x14, "Remote device terminated connection due to low Resources");
		hm.put(0x15, "Remote device terminated connection due to power-off");
		hm.put(0x16, "Connection terminated by local host");
		hm.put(0x17, "Repeated attempts");
		hm.put(0x18, "Pairing not allowed");
		hm.put(0x19, "Unknown LMP PDU");
		hm.put(0x1A, "Unsupported remote feature / unsupported LMP feature");
		hm.put(0x1E, "Invalid LMP parameters");
		hm.put(0x1F, "Unspecified error");
		hm.put(0x20, "Unsupported LMP parameter value");
		hm.put(0x21, "Role change not allowed");
		hm.put(0x22, "LMP response timeout / LL response timeout");
		hm.put(0x23, "LMP error transaction collision");
		hm.put(0x24, "LMP PDU not allowed");
		hm.put(0x25, "Encryption mode not acceptable");
		hm.put(0x26, "Link key cannot be changed");
		hm.put(0x28, "Instant passed");
		hm.put(0x29, "Pairing with unit key not supported");
		hm.put(0x2A, "Different transaction collision");
		hm.put(0x2E, "Channel assessment not supported");
		hm.put(0x2F, "Insufficient security");
		hm.put(0x30, "Parameter out of mandatory range");
		hm.put(0x32, "Role switch pending");
		hm.put(0x34, "Reserved slot violation");
		hm.put(0x35, "Role switch failed");
		hm.put(0x37, "Secure simple pairing not supported by host");
		hm.put(0x38, "Host busy - pairing");
		hm.put(0x39, "Connection rejected due to no suitable channel fFound");
		hm.put(0x3A, "Controller busy");
		hm.put(0x3B, "Unacceptable connection interval");
		hm.put(0x3C, "Directed advertising timeout");
		hm.put(0x3D, "Connection terminated due to MIC failure");
		hm.put(0x3E, "Connection failed to be established");
		hm.put(0x40, "Unknown connection identifier at SMP level");
		hm.put(0x41, "Failed");
		hm.put(0x42, "Invalid parameters");
		hm.put(0x43, "Busy");
		hm.put(0x45, "Pending");
		hm.put(0x46, "Not allowed");
		hm.put(0x47, "Host error");
		hm.put(0x48, "Out of memory");
		hm.put(0x50, "Invalid CID");
		hm.put(0x59, "Device in blacklist");
		hm.put(0x5A, "CSRK not found");
		hm.put(0x5B, "IRK not found");
		hm.put(0x5C, "Device not found in DB");
		hm.put(0x5D, "Security DB full");
		hm.put(0x5E, "Device not bonded");
		hm.put(0x5F, "Insufficient encryption key size");
		hm.put(0x60, "Invalid handle");
		hm.put(0x61, "Out of handles");
		hm.put(0x62, "Invalid operation");
		hm.put(0x63, "Characteristic already exist");
		hm.put(0x64, "Insufficient resources");
		hm.put(0x65, "Security permission error");
		hm.put(0x70, "Address not resolved");
		hm.put(0x82, "No valid slot");
		hm.put(0x83, "Short window");
		hm.put(0x84, "New interval failed");
		hm.put(0x85, "Too large interval");
		hm.put(0x86, "Slot length failed");
		hm.put(0x99, "!!! Stub Event !!!");
		
		// The lookup has to follow all the puts; done earlier it would read an empty map and give
		// null. Example: new ErrorCode(0x0C) stores "Command disallowed".
		this.errorCodeValue = hm.get(this.codeError);
	}
	
	/**
	 * Returns the error code value
	 * 
	 * @return the error code value
	 */
	public String getErrorCode() {
		// Returns the message cached by the constructor, e.g. "SUCCESS" for 0, or null for an
		// unlisted code.
		return this.errorCodeValue;
	}
	
	/**
	 * Returns the entry of the given map that equals the map itself
	 * 
	 * @param value
	 *            the map to search
	 * @return the matching entry, null if none
	 */
	public Object getKeyFromValue(Map<String, Object> value) {
		for (Map.Entry<String, Object> entry : value.entrySet()) {
			if (entry.equals(value)) {
				return entry;
			}
		}
		return null;
	}
}
