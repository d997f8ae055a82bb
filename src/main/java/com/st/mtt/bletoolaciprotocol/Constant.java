/*
 * Package-level constants for the tool's command fields: hex strings of all zeros or all ones, in
 * each width the commands use, plus result and name values. A private constructor keeps the class
 * from being instantiated.
 */
package com.st.mtt.bletoolaciprotocol;

public final class Constant {

    /**
     * Each value starts with "0x". The number in each name is the byte count, so "_2X" holds four
     * hex digits.
     */
    static final String VAL_0X00="0x00";
    static final String VAL_0XFF="0xFF";
    static final String VAL_00_2X="0x0000";
    static final String VAL_01_2X="0x0001";
    static final String VAL_FF_2X="0xFFFF";
    static final String VAL_00_4X="0x00000000";
    static final String VAL_FF_4X="0xFFFFFFFF";
    static final String VAL_00_6X="0x000000000000";
    static final String VAL_FF_6X="0xFFFFFFFFFFFF";
    static final String VAL_00_8X="0x0000000000000000";
    static final String VAL_FF_8X="0xFFFFFFFFFFFFFFFF";

    
    /**
     * Widths of 16 and 64 bytes, as 32 and 128 hex digits after the prefix.
     */
    static final String VAL_00_16X = "0x00000000000000000000000000000000";
    static final String VAL_FF_16X = "0xFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    static final String VAL_00_64X = "0x00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    static final String VAL_FF_64X = "0xFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";


    /**
     * Length given to a field of variable size: a command sends the value's own bytes, and a
     * parser clips the read to the bytes left in the event.
     */
    static final int VARIABLE_LENGTH = 0xFF;

    /**
     * Key and status strings shared by the command and event handling code.
     */
    static final String VALUE="Value";
    static final String SUCCESS="SUCCESS";
    static final String SHORTENED_LOCAL_NAME_OF_DEVICE = "0x0853544d333277627878";
    static final String COMPLETE_LOCAL_NAME_OF_DEVICE = "0x0953544d333277627878";

    private Constant() {}
}
