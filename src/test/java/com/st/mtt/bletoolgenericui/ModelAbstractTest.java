/*
 * Checks that enumErrId.getErr turns an index into its error id, with 0, 10 and 24 as examples. It
 * must throw IllegalArgumentException for 25 and for -1, just beyond the indices checked.
 */
package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ModelAbstractTest {

    @Test
    void getErrMapsEachIndexAndRefusesOthers() {
        assertEquals(ModelAbstract.enumErrId.MDL_ERROR_NONE, ModelAbstract.enumErrId.getErr(0));
        assertEquals(ModelAbstract.enumErrId.MDL_ERROR_CMD_TIMEOUT, ModelAbstract.enumErrId.getErr(10));
        assertEquals(ModelAbstract.enumErrId.MDL_ERROR_OPEN_TESTER_COM_PORT, ModelAbstract.enumErrId.getErr(24));
        assertThrows(IllegalArgumentException.class, () -> ModelAbstract.enumErrId.getErr(25));
        assertThrows(IllegalArgumentException.class, () -> ModelAbstract.enumErrId.getErr(-1));
    }
}
