/*
 * Checks ModelFx, which passes the screens' settings on to a generic ModelAbstract and turns the
 * values that model pushes into static JavaFX properties. RecordingModel captures each setValue it
 * receives, in order, as "ID=value". The tests cover which setters reach the model and under which
 * id, how versions arriving or being cleared from another thread become OPEN and CLOSE transitions
 * on the FX thread, and how repeated identical values still fire the observed properties. Because
 * the properties are static and shared with other test classes, the tests reset transitionPropty
 * to INIT and filter what they record.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumErrId;
import com.st.mtt.bletoolgenericui.ModelAbstract.enumSetValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the bridge between the generic model and the screens.
 */
class ModelFxTest {

    /** Generic model recording the values it is given. */
    static class RecordingModel implements ModelAbstract {
        /**
         * Only setValue is recorded. The other overrides do nothing.
         */
        final List<String> values = new ArrayList<>();

        @Override
        public void setValue(enumSetValue id, String value) {
            values.add(id + "=" + value);
        }

        @Override
        public void setValues(enumSetValue id, Map<enumSetValue, String> values) {
        }

        @Override
        public void setModel(ModelAbstract model) {
        }

        @Override
        public void setError(enumErrId errId, String origin, String info) {
        }
    }

    @BeforeAll
    static void startFx() {
        RfFx.start();
    }

    @Test
    void guiSettersReachTheGenericModelUnderItsIds() {
        ModelFx modelFx = new ModelFx();
        RecordingModel model = new RecordingModel();
        modelFx.setModel(model);
        // The file is never created on disk; only its absolute path is expected to be sent.
        File report = new File("report.csv");

        modelFx.setComPortSelected("ttyACM61");
        modelFx.setTesterComPort("ttyACM62");
        modelFx.setValue(enumSetValue.MDL_SET_MODE, "MODE_802154");
        modelFx.setRFRecord(true);
        modelFx.setStopTestReport(report);
        modelFx.setOtaBaseAddress("0x7000");
        // what the generic model shows is not sent back to it
        modelFx.setValue(enumSetValue.MDL_802154_MEAS_TYPE, "IEEE_802_15_4_PER");

        // The expected order follows the setter calls. setRFRecord(true) arrives as
        // MDL_SET_REPORT_FILE=true, the report arrives as its absolute path, and the MEAS_TYPE
        // value is absent.
        assertEquals(List.of("MDL_SELECT_PORT_COM=ttyACM61", "MDL_TESTER_PORT_COM=ttyACM62",
                "MDL_SET_MODE=MODE_802154", "MDL_SET_REPORT_FILE=true",
                "MDL_SET_RF_TEST_STOPPED=" + report.getAbsolutePath(), "MDL_SET_OTA_BASE_ADDRESS=0x7000"), model.values);
        assertEquals("ttyACM61", modelFx.getComPortSelected());
        assertEquals("ttyACM62", modelFx.getTesterComPort());
    }

    @Test
    void versionsArrivingAndClearingOpenAndCloseDutAndTesterOnTheFxThread() throws Exception {
        ModelFx modelFx = new ModelFx();
        // Reset to INIT, so the first version received opens the DUT again whatever an earlier
        // test left.
        RfFx.run(() -> ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name()));
        List<String> transitions = new ArrayList<>();
        // screens left by other tests may add transitions of their own
        List<String> portTransitions = List.of("OPEN_DUT", "CLOSE_DUT", "OPEN_TESTER", "CLOSE_TESTER");
        ModelFx.transitionPropty.addListener((o, oldValue, newValue) -> {
            if (portTransitions.contains(newValue)) {
                // The suffix marks a transition that was fired off the FX thread, so the equality
                // checks below also check the thread.
                transitions.add(newValue + (Platform.isFxApplicationThread() ? "" : " off the FX thread"));
            }
        });
        try {
            // the generic model pushes from its own threads
            Thread pusher = new Thread(() -> {
                modelFx.setValue(enumSetValue.MDL_SET_VERSION, "PHY valid CLI version : v1.8.0");
                modelFx.setValue(enumSetValue.MDL_SET_TESTER_VERSION, "PHY valid CLI version : v1.8.0");
                // Clearing the versions with empty strings closes the tester first and then the
                // DUT.
                modelFx.setValue(enumSetValue.MDL_SET_TESTER_VERSION, "");
                modelFx.setValue(enumSetValue.MDL_SET_VERSION, "");
            });
            pusher.start();
            pusher.join();
            // The transitions reach the FX thread later, so the test waits for all four after the
            // pusher thread has joined.
            RfFx.waitFor(() -> transitions.size() == 4);
            assertEquals(List.of("OPEN_DUT", "OPEN_TESTER", "CLOSE_TESTER", "CLOSE_DUT"), transitions);
            assertEquals("", modelFx.getVersions());

            // the screens' own transitions count as well; a version repeated opens nothing again
            RfFx.run(() -> modelFx.setValue(enumSetValue.MDL_SET_VERSION, "v1"));
            assertTrue(modelFx.isDutOpenned());
            assertEquals("v1", modelFx.getVersions());
            // Sending the same v1 a second time adds no OPEN_DUT; the expected list holds only one
            // for the two calls.
            RfFx.run(() -> modelFx.setValue(enumSetValue.MDL_SET_VERSION, "v1"));
            // A transition set directly, as a screen sets it, also marks the DUT closed.
            RfFx.run(() -> ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.CLOSE_DUT.name()));
            assertFalse(modelFx.isDutOpenned());
            assertEquals(List.of("OPEN_DUT", "OPEN_TESTER", "CLOSE_TESTER", "CLOSE_DUT", "OPEN_DUT", "CLOSE_DUT"),
                    transitions);
        } finally {
            RfFx.run(() -> ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name()));
        }
    }

    @Test
    void repeatedValuesStillChangeWhatTheScreensObserve() throws Exception {
        ModelFx modelFx = new ModelFx();
        List<String> lqi = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        List<Number> done = new ArrayList<>();
        List<Number> measurements = new ArrayList<>();
        // Listeners are added on the FX thread, which is where the property changes arrive.
        RfFx.run(() -> {
            ModelFx.lqiProperty.addListener((o, oldValue, newValue) -> lqi.add(newValue));
            ModelFx.cmdLinePropty.addListener((o, oldValue, newValue) -> lines.add(newValue));
            ModelFx.cmdDonePropty.addListener((o, oldValue, newValue) -> done.add(newValue));
            ModelFx.newMeasPropty.addListener((o, oldValue, newValue) -> measurements.add(newValue));
        });
        HashMap<enumSetValue, String> measurement = new HashMap<>();
        measurement.put(enumSetValue.MDL_SET_802154_PER, "0");

        // Each of the four values is sent twice with identical content, yet every listener must
        // still be called twice.
        for (int i = 0; i < 2; i++) {
            modelFx.setValue(enumSetValue.MDL_CMD_DONE, "GET_COM_PORTS");
            modelFx.setValue(enumSetValue.MDL_SET_LQI_802154, "159");
            modelFx.setValue(enumSetValue.MDL_SET_802154_CMD_RESULT, "Frame received: [0102]");
            modelFx.setValues(enumSetValue.MDL_802154_PER_MEAS, measurement);
        }
        // the generic model clears its map for the next measurement
        measurement.clear();
        // An empty FX task runs after the updates the setters queued, so the lists are complete
        // before they are checked.
        RfFx.run(() -> {
        });

        assertEquals(2, done.size());
        assertEquals(2, lqi.size());
        // Each LQI text starts with "159-" and the two texts differ, which is what makes the
        // repeated value a change.
        assertTrue(lqi.get(0).startsWith("159-") && lqi.get(1).startsWith("159-") && !lqi.get(0).equals(lqi.get(1)), lqi.toString());
        assertEquals(2, lines.size());
        assertEquals(2, measurements.size());
        // The last measurement still reads 0 after the caller has cleared its map.
        assertEquals("0", modelFx.getlastMeasurement().get(enumSetValue.MDL_SET_802154_PER));
    }
}
