package com.st.mtt.bletooljavafxui;

import javafx.scene.image.Image;

/**
 * Helpers shared by the screens: the window icon, the fields of the BLE version text, and the
 * check of a parameter being typed.
 */
public class RfUtils {

    private static final String HEX_PREFIX = "0x";

    /**
     * Fields of the ";"-separated version text of a BLE device, in the order the version command
     * writes them.
     */
    public enum revisionStringInfo {
        DEVICE_NAME,
        DEVICE_ID,
        DEVICE_REVISION_IDENTIFICATION,
        DEVICE_PACKAGE,
        MANUFACTURER_INFO,
        VERSION_CM4_FW_INFO,
        CM0_WIRELESS_VERSION,
        SAFE_BOOT_INFO_VERSION,
        RSS_INFORMATION_VERSION,
        STACK_INFO,
        VERSION_LAST_ELEMENT
    }

    private RfUtils() {
    }

    /**
     * Icon of the windows.
     */
    public static Image getSTIcon() {
        return new Image(RfUtils.class.getResource("/styles/STM32CubeMonitor-RF_icon_94px.png").toString());
    }

    /**
     * Checks a parameter text being typed. A "hex" value is written "0x" followed by upper-case
     * hex digits, so "1a" gives "0x1A". A text longer than maxLength (0, for a parameter without
     * a maximum, sets no bound), or a hex value with another character, is refused: the old value
     * is given back. An accepted value is handed to the callback, if any, for the parameter of
     * this grid line (line - 2).
     *
     * @return the text the field must show
     */
    public static String onTextEdition(String oldValue, String newValue, int line, int maxLength,
            CommandDetailParamCallback callback, String type) {
        String text = newValue;
        if ("hex".equals(type)) {
            String digits = newValue.toLowerCase().startsWith(HEX_PREFIX) ? newValue.substring(2) : newValue;
            if (!digits.matches("[0-9a-fA-F]*")) {
                return oldValue;
            }
            text = HEX_PREFIX + digits.toUpperCase();
        }
        if (maxLength > 0 && text.length() > maxLength) {
            return oldValue;
        }
        if (callback != null) {
            callback.setCommandParam(line - 2, text);
        }
        return text;
    }
}
