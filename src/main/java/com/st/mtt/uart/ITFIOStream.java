package com.st.mtt.uart;

/**
 * Client of an IOStream: receives each frame the stream cuts from the received bytes.
 */
public interface ITFIOStream {

    void sendToClient(IOStreamResponse response);
}
