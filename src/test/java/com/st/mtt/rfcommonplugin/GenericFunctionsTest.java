/*
 * Checks the hex conversions in GenericFunctions and the hex reading of Parameter. Text goes to
 * little-endian bytes of a fixed length. Bytes go back to "0x" text in array order. Hex parameter
 * values are read with or without the prefix.
 */
package com.st.mtt.rfcommonplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenericFunctionsTest {

    @Test
    void hexTextGoesToLittleEndianBytesAndBytesBackToTextInArrayOrder() {
        // "0x01D0" in 2 bytes: the low byte D0 comes first, then 01.
        assertArrayEquals(new byte[] { (byte) 0xD0, 0x01 }, GenericFunctions.getBytesFromHexadecimalString("0x01D0", 2));
        // odd digit count, as in the connection interval "0x040"
        assertArrayEquals(new byte[] { 0x40, 0x00 }, GenericFunctions.getBytesFromHexadecimalString("0x040", 2));
        // Without a prefix, "15E" in 3 bytes gives 5E, 01, then a zero byte of padding.
        assertArrayEquals(new byte[] { 0x5E, 0x01, 0x00 }, GenericFunctions.getBytesFromHexadecimalString("15E", 3));
        // With a length shorter than the value, only the lowest byte, 01, is kept.
        assertArrayEquals(new byte[] { 0x01 }, GenericFunctions.getBytesFromHexadecimalString("0x0801", 1));

        byte[] handle = { 0x08, 0x01 };
        assertEquals("0x0801", GenericFunctions.convertRawToString(handle));
        // Each byte prints as two upper-case digits, and a negative byte as its unsigned value: -1
        // gives FF.
        assertEquals("0x00FFA0", GenericFunctions.convertRawToString(new byte[] { 0, -1, (byte) 0xA0 }));
        // a handle read from an event goes back on the wire least significant byte first
        byte[] frame = new byte[4];
        // Text made from bytes and then turned back into bytes comes out reversed: 0x0801 is
        // copied at offset 1 as 01, 08, and the other bytes of frame stay zero.
        GenericFunctions.paramCopyBytesFromHexadecimalString(GenericFunctions.convertRawToString(handle), 2, frame, 1);
        assertArrayEquals(new byte[] { 0, 0x01, 0x08, 0 }, frame);
    }

    @Test
    void hexParameterIsReadWithOrWithoutPrefix() {
        assertEquals(0x1A, new Parameter(Parameter.ParameterId.CHANNEL, "0x1A", Parameter.ParameterType.HEXSTRING).getInt());
        assertEquals(0x1A, new Parameter(Parameter.ParameterId.CHANNEL, "1A", Parameter.ParameterType.HEXSTRING).getInt());
        // a 32-bit register value with the top bit set
        Parameter value = new Parameter(Parameter.ParameterId.REGISTER_VALUE, "0x80000001", Parameter.ParameterType.HEXSTRING);
        // 0x80000001 overflows int, so getInt gives the wrapped negative value while getString
        // gives the unsigned 2147483649.
        assertEquals(0x80000001, value.getInt());
        assertEquals("2147483649", value.getString());
    }
}
