package com.st.mtt.bletoolaciprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class AciIOStreamTest {

    private final AciIOStream stream = new AciIOStream(new UART(), 2048);
    private final List<String> frames = new ArrayList<>();

    /** Hands received bytes over the way IOStream.serialEvent does. */
    private void receive(String hex) {
        byte[] data = stream.manageFrame(HexFormat.of().parseHex(hex));
        while (data != null) {
            frames.add(HexFormat.of().withUpperCase().formatHex(data));
            data = stream.manageFrame(null);
        }
    }

    @Test
    void eachPacketIsHandedOverWholeAndAlone() {
        // split: header, then part of the parameters, then the rest
        receive("040E");
        receive("040103");
        assertEquals(List.of(), frames);
        receive("0C00");
        assertEquals(List.of("040E0401030C00"), frames.subList(0, 1));

        // joined: a Command Status, a vendor event and the first bytes of the next packet
        receive("040F0400019CFC" + "04FF05100C010800" + "043E");
        assertEquals(List.of("040F0400019CFC", "04FF05100C010800"), frames.subList(1, 3));
        receive("0201");
        assertEquals(3, frames.size());
        receive("00");
        assertEquals("043E020100", frames.get(3));

        // a C1 response, an ACL packet (length on two bytes) and a stray byte
        receive("210E0401" + "62FD00" + "02010803000A0B0C" + "FF");
        assertEquals(List.of("210E040162FD00", "02010803000A0B0C", "FF"), frames.subList(4, 7));
    }
}
