/*
 * Checks that Ieee802154Frequency holds 16 channels, maps channel 11 to 2405 MHz and channel 26 to
 * 2480 MHz, returns a fixed message for channel 27, and maps index 4 to channel 15.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Ieee802154FrequencyTest {

    @Test
    void channelsMapToTheirFrequencies() {
        Ieee802154Frequency frequencies = new Ieee802154Frequency();
        assertEquals(16, frequencies.size());
        assertEquals("2405 MHz", frequencies.getFrequency("11"));
        assertEquals("2480 MHz", frequencies.getFrequency("26"));
        assertEquals("Channel not found", frequencies.getFrequency("27"));
        assertEquals(15, Ieee802154Frequency.getChannelOfIndex(4));
    }
}
