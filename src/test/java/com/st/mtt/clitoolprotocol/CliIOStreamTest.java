/*
 * Passes raw text through a CliIOStream the way a serial event would, then to a Cli whose callback
 * keeps each response as a line with a leading "\n" and a trailing "\r" removed. Checks how lines
 * split across chunks and where the prompt stays.
 */
package com.st.mtt.clitoolprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.mtt.uart.IOStreamResponse;
import com.st.mtt.uart.UART;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class CliIOStreamTest {

    private final List<String> lines = new ArrayList<>();
    private final CliIOStream stream = new CliIOStream(new UART(), 1024);
    private final Cli cli = new Cli(stream, resp -> lines.add(
            // what RfDevice.sendCliResp keeps of each frame
            StringUtils.removeEnd(StringUtils.removeStart(resp.getResponse(), "\n"), "\r")), "CLI-test");

    /** Hands received bytes over the way IOStream.serialEvent does. */
    private void receive(String chunk) {
        // manageFrame gives one frame or null; it is called again with null to take any further
        // frames left from the same chunk.
        byte[] data = stream.manageFrame(chunk.getBytes(StandardCharsets.ISO_8859_1));
        while (data != null) {
            IOStreamResponse response = new IOStreamResponse(data.length);
            response.setRaw(data);
            cli.sendToClient(response);
            data = stream.manageFrame(null);
        }
    }

    private String bufferStart(int length) {
        return new String(cli.getRawBuffer(), 0, length, StandardCharsets.ISO_8859_1);
    }

    @Test
    void linesArePassedOneByOneAndThePromptWaitsAtTheBufferStart() {
        String prompt = "802.15.4 valid cli > ";
        // "Execute com" has no line end yet, so it is held until the rest arrives.
        receive("Version\r\nExecute com");
        assertEquals(List.of("Version"), lines);

        receive("mand : Version\r\n\r\nPHY valid CLI version : v1.8.0\r\n" + prompt);
        assertEquals(List.of("Version", "Execute command : Version", "", "PHY valid CLI version : v1.8.0"), lines);
        // RfDevice's prompt test: the first bytes, with the "\n" removed, hold the prompt
        assertEquals(prompt.trim(), bufferStart(prompt.length()).replace("\n", ""));

        receive("setchan 11\r\nChannel set: [11]\r\n");
        assertEquals(List.of(prompt + "setchan 11", "Channel set: [11]"), lines.subList(4, 6));

        // After setRunningStop nothing more is passed on, so the count stays at 6.
        cli.setRunningStop();
        receive("late line\r\n");
        assertEquals(6, lines.size());
    }
}
