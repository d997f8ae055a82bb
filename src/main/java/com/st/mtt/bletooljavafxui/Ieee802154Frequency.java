/*
 * Holds the sixteen IEEE 802.15.4 channels 11 to 26 as display strings at indexes 0 to 15, 5 MHz
 * apart from 2405 MHz, and converts between list index, channel number and frequency text.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class Ieee802154Frequency extends ArrayList<String> {

    public Ieee802154Frequency() {
        this.add(0, "2405 MHz (Channel 11)");
        this.add(1, "2410 MHz (Channel 12)");
        this.add(2, "2415 MHz (Channel 13)");
        this.add(3, "2420 MHz (Channel 14)");
        this.add(4, "2425 MHz (Channel 15)");
        this.add(5, "2430 MHz (Channel 16)");
        this.add(6, "2435 MHz (Channel 17)");
        this.add(7, "2440 MHz (Channel 18)");
        this.add(8, "2445 MHz (Channel 19)");
        this.add(9, "2450 MHz (Channel 20)");
        this.add(10, "2455 MHz (Channel 21)");
        this.add(11, "2460 MHz (Channel 22)");
        this.add(12, "2465 MHz (Channel 23)");
        this.add(13, "2470 MHz (Channel 24)");
        this.add(14, "2475 MHz (Channel 25)");
        this.add(15, "2480 MHz (Channel 26)");
    }

    /**
     * Index 0 is channel 11, so index 4 gives 15.
     */
    public static Integer getChannelOfIndex(final int index) {
        return index + 11;
    }

    /**
     * Returns the first entry containing "Channel " plus channelNb, cut to its first 8 characters:
     * "17" gives "2435 MHz". No match returns the message text, not null.
     */
    public String getFrequency(String channelNb) {
        for (String chanValue : this) {
            if (chanValue.contains("Channel " + channelNb)) {
                return chanValue.substring(0, 8).trim();
            }
        }
        return "Channel not found";
    }

}
