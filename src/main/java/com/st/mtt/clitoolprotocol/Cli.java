/*
 * Connects a CliIOStream to a plugin client in both directions. The constructor registers this
 * object as the stream's client, so every response the stream hands back arrives in sendToClient,
 * is decoded and is passed on as a CliResp. sendCLICommand goes the other way and writes a
 * command's text into the same stream. setRunningStop only stops that delivery, and getRawBuffer
 * reads through to the stream.
 */
package com.st.mtt.clitoolprotocol;

import com.st.mtt.uart.ITFIOStream;
import com.st.mtt.uart.IOStreamResponse;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command-line protocol over a CliIOStream: writes commands to the device and hands each received
 * line to its client as a CliResp, until it is stopped.
 */
public class Cli implements ITFIOStream {

    private static final Logger LOGGER = LogManager.getLogger(Cli.class.getName());

    private final CliIOStream ioStream;
    private final ITFCliPluginAPI client;
    private final String name;
    /**
     * Volatile, so a stop set on one thread is seen by the thread that delivers responses.
     */
    private volatile boolean running = true;

    public Cli(CliIOStream ioStream, ITFCliPluginAPI client, String name) {
        this.ioStream = ioStream;
        this.client = client;
        this.name = name;
        // Registration happens last, once every field is set, because responses can reach
        // sendToClient from then on.
        ioStream.setIOStreamClient(this);
    }

    @Override
    public void sendToClient(IOStreamResponse response) {
        if (running) {
            // ISO-8859-1 maps each byte to exactly one char, so no received byte is lost or
            // replaced, line ends included.
            String line = new String(response.getRaw(), StandardCharsets.ISO_8859_1);
            LOGGER.trace(name + " received [" + line + "]");
            client.sendCliResp(new CliResp(line));
        }
    }

    public void sendCLICommand(CliCmd cmd) {
        LOGGER.debug(name + " sends [" + cmd.getCommand() + "]");
        try {
            ioStream.inputStream(cmd.getCommand());
        } catch (InterruptedException e) {
            LOGGER.warn(name + " interrupted while sending");
            // The command is not written; the interrupt flag is set again so the caller's thread
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops handing received lines to the client.
     */
    public void setRunningStop() {
        running = false;
    }

    public byte[] getRawBuffer() {
        return ioStream.getRawBuffer();
    }
}
