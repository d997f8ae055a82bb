/*
 * Holds the bytes of one received frame.
 */
package com.st.mtt.uart;

/**
 * One frame received by an IOStream.
 */
public class IOStreamResponse {

    private byte[] raw;

    /**
     * Starts with a zero-filled buffer of the given length; setRaw replaces it with the caller's
     * array, not with a copy.
     */
    public IOStreamResponse(int length) {
        this.raw = new byte[length];
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public byte[] getRaw() {
        return raw;
    }
}
