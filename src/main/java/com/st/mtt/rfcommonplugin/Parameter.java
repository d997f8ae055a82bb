package com.st.mtt.rfcommonplugin;

/**
 * a device command parameter
 *
 */
public class Parameter {

    /**
     * To determine the parameters id
     */
    public enum ParameterId {

        PANID("Panid"),
        ROUTERLIST("RouterList"),
        RLOC16("Rloc16"),
        IPADDR("Ipaddr"),
        MACEXTADDR("MacExtendedAddress"),
        LINKS("LinksQuality"),
        LEADER("Leader"),
        CHILDREN("Children"),
        UNDEF("Undef"),
        PORT("Port"),
        TX_LEVEL("Power"),
        CHANNEL("Channel"),
        VERSION("Version"),
        CMD_LINE("CmdLine"),
        REGISTER_ADDRESS("Address"),
        REGISTER_VALUE("Value"),
        CMD_RESULT("Result"),
        RX_NB_TOTAL("frameReceived"),
        RX_LAST_FRAME("lastGoodFrameReceived"),
        RX_RSSI("rssi"),
        RX_LQI_LAST_FRAME("lqiLastFrame"),
        RX_LQI("lqi"),
        RX_ED("ed"),
        RX_CCA("cca"),
        ERROR_CODE("ErrorCode"),
        TX_FRAME("TX_Frame"),
        NB_FRAME("NB_Frame"),
        NB_OF_TX_FRAME("nbOfTxComplete"),
        NB_OF_PACKET_FAILED("nbOfTxCompleteButFailed"),
        NB_OF_CSMA_FAILED("nbOfTxWithCSMAFailed"),
        NB_OF_PACKETS_TIMEOUT("nbOfTxTimeout"),
        LAST_TX_RESULT("lastTxResult"),
        CONTINUOUS_MODE_STATE("continuousModeState"),
        /**
         * REGISTER_VALUE and VALUE share the name "Value". getId(String) returns REGISTER_VALUE
         * for it and never VALUE.
         */
        VALUE("Value"),
        FRAME_OPTION("Frame_Option");

        /**
         * The name of the parameter
         */
        private String name;

        /**
         * To initialize the name of parameter
         *
         * @param name of the parameter
         */
        ParameterId(String name) {

            this.name = name;
        }

        /**
         * To get the name of the parameter
         *
         * @return The name of the parameter
         */
        public String getName() {

            return name;
        }
    }

    /**
     * The type of the parameter value
     */
    public enum ParameterType {

        INT,
        STRING,
        HEXSTRING
    }

    /**
     * The id of parameter
     */
    protected ParameterId id;

    /**
     * The type of value
     */
    protected ParameterType type;

    /**
     * The int value
     */
    protected int intValue;

    /**
     * the string value
     */
    protected String stringValue;

    /**
     * To construct an integer parameter
     *
     * @param id The parameter id
     * @param intValue The integer parameter value
     */
    public Parameter(ParameterId id, int intValue) {

        this.id = id;
        this.intValue = intValue;
        type = ParameterType.INT;
    }

    /**
     * To construct a string parameter
     *
     * @param id The parameter id
     * @param stringValue The string parameter value
     */
    public Parameter(ParameterId id, String stringValue) {

        this.id = id;
        this.stringValue = stringValue;
        type = ParameterType.STRING;
    }

    /**
     * To construct a string parameter
     *
     * @param id The parameter id
     * @param stringValue The string parameter value
     * @param type either STRING or HEXSTRING
     */
    public Parameter(ParameterId id, String stringValue, ParameterType type) {

        this.id = id;
        this.type = type;
        switch (type) {
            case STRING:
                this.stringValue = stringValue;
                break;
            case HEXSTRING:
                // Stored through remove0x, because Integer.valueOf with radix 16 in the getters
                // does not accept a 0x prefix.
                this.stringValue = GenericFunctions.remove0x(stringValue);
                break;
            default:
                // INT has no string form here; the int constructor must be used instead.
                throw new UnsupportedOperationException("INT type not supported for string");
        }
    }

    /**
     * To get the parameter id
     *
     * @return The parameter id
     */
    public ParameterId getId() {

        return id;
    }

    /**
     * To get the parameter id of the parameter name
     *
     * @param paramName The parameter name
     * @return The parameter id of the parameter name
     */
    public static ParameterId getId(String paramName) {

        // Linear search by name where the first match wins. Unknown names give null, and a null
        // name throws NullPointerException.
        for (ParameterId p : ParameterId.values()) {
            if (paramName.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * To get the parameter value in integer
     *
     * @return The integer value.
     */
    public int getInt() {

        int returnValue = 0;
        switch (type) {
            case STRING:
                // Non-numeric or null text throws NumberFormatException.
                returnValue = Integer.valueOf(stringValue);
                break;
            case HEXSTRING:
                // Read as unsigned 32 bits, e.g. "80000000" gives Integer.MIN_VALUE.
                returnValue = Integer.parseUnsignedInt(stringValue, 16);
                break;
            case INT:
                returnValue = intValue;
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * To get the parameter value in String
     *
     * @return The string value
     */
    public String getString() {

        String returnValue = "";
        switch (type) {
            case STRING:
                returnValue = stringValue;
                break;
            case HEXSTRING:
                // Returned in decimal, e.g. stored "1a" gives "26".
                returnValue = Long.valueOf(stringValue, 16).toString();
                break;
            case INT:
                returnValue = String.valueOf(intValue);
                break;
            default:
                break;
        }
        return returnValue;

    }

    /**
     * To get the parameter value in hexstring with "0x" prefix
     *
     * @return The string value
     */
    public String getHexString() {

        String returnValue = "";
        switch (type) {
            case STRING:
                // Decimal text is converted, e.g. "300" gives "12c".
                returnValue = Integer.toHexString(Integer.valueOf(stringValue));
                break;
            case HEXSTRING:
                returnValue = stringValue;
                break;
            case INT:
                returnValue = Integer.toHexString(intValue);
                break;
            default:
                break;
        }
        // add "0x" prefix
        // add "0" to keep even number of digits
        if (returnValue.length() % 2 == 0) {
            returnValue = "0x" + returnValue;
        } else {
            returnValue = "0x0" + returnValue;
        }
        return returnValue;
    }

    /**
     * To get a representation of this parameter as a string
     *
     * @return The string representation
     */
    @Override
    public String toString() {

        // Only the field matching the type is shown; the other stays at its default.
        if (type == ParameterType.INT) {
            return "Parameter{" + "id=" + id + ", intValue=" + intValue + '}';
        } else {
            return "Parameter{" + "id=" + id + ", stringValue=" + stringValue + '}';
        }
    }

}
