package com.st.mtt.rfcommonplugin;

/**
 * Conversions between hexadecimal text ("0x" prefix optional) and bytes.
 */
public final class GenericFunctions {

    private GenericFunctions() {
    }

    /**
     * @return the text without its leading "0x" or "0X"
     */
    public static String remove0x(String hex) {
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            return hex.substring(2);
        }
        return hex;
    }

    /**
     * Converts a hexadecimal number into nbBytes bytes, least significant byte first: "0x01D0"
     * gives D0 01. An odd digit count is read with a leading 0; missing high bytes are 0 and
     * digits beyond nbBytes are dropped.
     */
    public static byte[] getBytesFromHexadecimalString(String hex, int nbBytes) {
        String digits = remove0x(hex);
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] bytes = new byte[nbBytes];
        for (int i = 0; i < nbBytes && 2 * i < digits.length(); i++) {
            int end = digits.length() - 2 * i;
            bytes[i] = (byte) Integer.parseInt(digits.substring(end - 2, end), 16);
        }
        return bytes;
    }

    /**
     * Writes the nbBytes bytes of getBytesFromHexadecimalString into dest from destOffset.
     */
    public static void paramCopyBytesFromHexadecimalString(String hex, int nbBytes, byte[] dest, int destOffset) {
        System.arraycopy(getBytesFromHexadecimalString(hex, nbBytes), 0, dest, destOffset, nbBytes);
    }

    /**
     * @return "0x" followed by two upper-case hexadecimal digits per byte, in array order
     */
    public static String convertRawToString(byte[] raw) {
        StringBuilder text = new StringBuilder("0x");
        for (byte b : raw) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
