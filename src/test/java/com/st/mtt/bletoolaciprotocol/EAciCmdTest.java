/*
 * Checks which commands EAciCmd offers for each stack version, how a selector entry such as
 * HCI_DISCONNECT resolves through its versioned variants, how Version values match one another,
 * and the texts that ErrorCode and LiteralValue give for codes. The lists and availability tests
 * compare a V1 stack with a V3 stack.
 */
package com.st.mtt.bletoolaciprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class EAciCmdTest {

    @Test
    void versionListsHoldPlainEntriesAndMatchingVariantsOnly() {
        List<?> v1 = EAciCmd.getListOfAvailableCmd(Version.BLE_STACK_V1);
        List<?> v3 = EAciCmd.getListOfAvailableCmd(Version.BLE_STACK_V3);
        assertTrue(v1.contains(EAciCmd.HCI_RESET));
        assertTrue(v3.contains(EAciCmd.HCI_RESET));
        assertTrue(v1.contains(EAciCmd.HCI_DISCONNECT_BLE40));
        // HCI_DISCONNECT has one variant per stack: BLE40 is offered on V1 and BLE42 on V3, never
        // both.
        assertFalse(v1.contains(EAciCmd.HCI_DISCONNECT_BLE42));
        assertTrue(v3.contains(EAciCmd.HCI_DISCONNECT_BLE42));
        assertFalse(v3.contains(EAciCmd.HCI_DISCONNECT_BLE40));
        assertFalse(v1.contains(EAciCmd.HCI_DISCONNECT), "a selector is never listed");
        // The list taken without a version leaves out ACI_UPDATER_START.
        assertFalse(EAciCmd.getListOfAvailableCmd().contains(EAciCmd.ACI_UPDATER_START));
    }

    @Test
    void selectorAvailabilityComesFromItsVariantForTheVersion() {
        // The selector is not listed, yet it counts as available on V1 through its matching
        // variant.
        assertTrue(EAciCmd.HCI_DISCONNECT.cmdAvailable(Version.BLE_STACK_V1));
        assertTrue(EAciCmd.HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL.cmdAvailable(Version.BLE_STACK_V3));
        assertFalse(EAciCmd.HCI_SET_CONTROLLER_TO_HOST_FLOW_CONTROL.cmdAvailable(Version.BLE_STACK_V1));
        assertFalse(EAciCmd.VS_HCI_C2_WRITE_REGISTER.cmdAvailable(Version.BLE_STACK_V1));
        // Without a version, the selector is not available.
        assertFalse(EAciCmd.HCI_DISCONNECT.cmdAvailable());
        // A variant reports the name of its selector.
        assertEquals("HCI_DISCONNECT", EAciCmd.HCI_DISCONNECT_BLE42.getName());
        // HCI_RESET is the only validated command.
        assertEquals(List.of(EAciCmd.HCI_RESET), EAciCmd.getListOfValidatedCmd());
    }

    @Test
    void versionCompatibilitySharesBits() {
        // A combined version matches any version it includes: V2_V3 matches V3 and V1_V2 does not;
        // V1 also matches UNKNOWN.
        assertTrue(Version.BLE_STACK_V2_V3.isCompatible(Version.BLE_STACK_V3));
        assertFalse(Version.BLE_STACK_V1_V2.isCompatible(Version.BLE_STACK_V3));
        assertTrue(Version.BLE_STACK_V1.isCompatible(Version.UNKNOWN));
    }

    @Test
    void statusAndLiteralTexts() {
        assertEquals("SUCCESS", new ErrorCode(0x00).getErrorCode());
        assertEquals("Command disallowed", new ErrorCode(0x0C).getErrorCode());
        // An unlisted error code gives null, whereas an unlisted literal value or parameter gives
        // "".
        assertEquals(null, new ErrorCode(0x04).getErrorCode());
        assertEquals("Timeout", new LiteralValue("STATUS_EVENT", 1).getLiteralValue());
        assertEquals("SM_INVALID_PARAMS", new LiteralValue("REASON_CODE_PAIRING", 10).getLiteralValue());
        assertEquals("", new LiteralValue("STATUS_EVENT", 7).getLiteralValue());
        assertEquals("", new LiteralValue("UNKNOWN_PARAM", 0).getLiteralValue());
    }
}
