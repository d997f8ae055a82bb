package com.st.mtt.clitoolprotocol;

import com.st.mtt.uart.IOStream;
import com.st.mtt.uart.UART;

/**
 * IOStream of a text command-line device: each frame is one line. A frame ends with the first
 * '\r' or '\n' found after its first byte (a lone '\r' is an empty line), so with "\r\n" line
 * ends a frame is the previous line's '\n', the text and its '\r'. Text with no line end yet (a
 * prompt) stays at the start of the buffer.
 */
public class CliIOStream extends IOStream {

    public CliIOStream(UART uart, int maxBufferSize) {
        super(uart, maxBufferSize);
    }

    @Override
    public int analyzeBuffer(byte[] buffer) {
        if (lengthOfReceivedRaw > 0 && buffer[0] == '\r') {
            return 1;
        }
        for (int i = 1; i < lengthOfReceivedRaw; i++) {
            if (buffer[i] == '\r' || buffer[i] == '\n') {
                return i + 1;
            }
        }
        return 0;
    }
}
