package com.st.mtt.bletoolaciprotocol;

/**
 * Class which define the BLE Version of controler
 */
public class Version {

    /**
     * Values are bit flags: V1 = 1, V2 = 2, V3 = 4, and combinations are their OR (3 = V1|V2, 6 =
     * V2|V3, 7 = all).
     */
    public static final Version UNKNOWN = new Version(0);
    public static final Version DISABLED = new Version(99);// Use case for a command that have been deactivate
    public static final Version BLE_STACK_V1 = new Version(1);
    public static final Version BLE_STACK_V2 = new Version(2);
    public static final Version BLE_STACK_V3 = new Version(4);
    /**
     * This is the same instance as BLE_STACK_V3.
     */
    public static final Version BLE_STACK_VLAST = BLE_STACK_V3;
    /** Combination of different version used for test cases use to be compatible with */
    public static final Version BLE_STACK_V1_V2 = new Version(3);
    public static final Version BLE_STACK_V2_V3 = new Version(6);
    public static final Version BLE_STACK_V1_V2_V3 = new Version(7);

    private final int value;

    /**
     * isCompatible compares values, not identity, so new Version(1) behaves like BLE_STACK_V1.
     */
    public Version(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * True when the argument is null, either side is UNKNOWN (0), or the two share a bit. V1_V2
     * (3) against V3 (4) gives 3 & 4 = 0, so false.
     */
    public boolean isCompatible(Version version) {
        return version == null
                || version.getValue() == UNKNOWN.getValue()
                || this.value == UNKNOWN.getValue()
                || (this.value & version.getValue()) != 0;
    }

    @Override
    public String toString() {
        return "Version{" + this.value + '}';
    }
}
