/*
 * Runs DataTreatmentManager on its own thread with two EchoPlugin instances offering the same
 * command and stream. Checks that the manager lists one command and one stream, routes each cloned
 * command to the plugin named on it, and reports every result to listeners on the template. Also
 * checks that a confirmed plugin stream reaches every opened clone.
 */
package com.st.mtt.datatreatmentmanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.st.mtt.datatreatmentapi.DataTreatmentPlugin;
import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemSentListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataTreatmentManagerTest {

    /**
     * assertTimeoutPreemptively runs its body in another thread and cuts it off after this limit.
     */
    private static final Duration LIMIT = Duration.ofSeconds(10);

    /** Smallest plugin: one command with a COM PORT parameter and one two-item stream. */
    static class EchoPlugin implements DataTreatmentPlugin {
        final String name;
        final DTCommand template;
        final DTDataStream stream;
        /**
         * Guarded by synchronized because dtSendCommand runs on the manager's thread while the
         * test reads the list.
         */
        final List<DTCommand> received = new ArrayList<>();

        EchoPlugin(String name) {
            this.name = name;
            ArrayList<DTCmdParameter> params = new ArrayList<>();
            // An empty default port, so a clone sent without one fails.
            params.add(new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, ""));
            template = new DTCommand("GET_VERSIONS", "versions", DTCommand.ResultType.TEXT, params);
            template.setPluginName(name);
            stream = new DTDataStream("RX_RESULT", new DTDataItem("nbPacket", DTDataItem.dtType.TEXT));
            stream.addItem(new DTDataItem("rssi", DTDataItem.dtType.TEXT));
        }

        @Override
        public String getPluginName() {
            return name;
        }

        @Override
        public List<DTCommand> dtGetAvailableCommands() {
            return List.of(template);
        }

        @Override
        public List<DTDataStream> dtGetAvailableDataStreams() {
            return List.of(stream);
        }

        @Override
        public void dtSendCommand(DTCommand cmd) {
            synchronized (received) {
                received.add(cmd);
            }
            // An empty port sets the error "No response"; otherwise the result is
            // "<plugin>:<port>", for example "802154_PI:COM1".
            String port = cmd.getParameterValue("COM PORT");
            if (port.isEmpty()) {
                cmd.setError("No response");
            } else {
                cmd.setResult(name + ":" + port);
            }
        }
    }

    private DataTreatmentManager manager;

    private DataTreatmentManager start(DataTreatmentPlugin... plugins) {
        manager = new DataTreatmentManager(plugins);
        new Thread(manager, "DTManager").start();
        return manager;
    }

    @AfterEach
    void stop() {
        // null if the test failed before calling start.
        if (manager != null) {
            manager.terminate();
        }
    }

    @Test
    void clonesAreRoutedByPluginNameAndResultsReachTheTemplateListener() {
        EchoPlugin dut = new EchoPlugin("802154_PI");
        EchoPlugin tester = new EchoPlugin("802154_PI_2");
        start(dut, tester);
        // Both plugins offer GET_VERSIONS, but the manager lists it once.
        DTCommand template = manager.dtGetAvailableCommands().get(0);
        assertEquals(1, manager.dtGetAvailableCommands().size());

        BlockingQueue<DTCommand> results = new LinkedBlockingQueue<>();
        // The listener is on the template only, yet the clones' results reach it.
        template.addCommandEventListener(e -> {
            DTCommand source = (DTCommand) e.getSource();
            results.add(source);
            // a listener may send the next command from inside the callback
            if ("COM1".equals(source.getParameterValue("COM PORT"))) {
                DTCommand next = template.clone();
                next.updateParameterValue("COM PORT", "COM3");
                next.setPluginName("802154_PI");
                manager.dtSendCommand(next);
            }
        });

        DTCommand toDut = template.clone();
        toDut.updateParameterValue("COM PORT", "COM1");
        toDut.setPluginName("802154_PI");
        DTCommand toTester = template.clone();
        toTester.updateParameterValue("COM PORT", "COM2");
        toTester.setPluginName("802154_PI_2");
        // Keeps the empty port, so 802154_PI_2 answers with an error.
        DTCommand failing = template.clone();
        failing.setPluginName("802154_PI_2");

        assertTimeoutPreemptively(LIMIT, () -> {
            manager.dtSendCommand(toDut);
            manager.dtSendCommand(toTester);
            manager.dtSendCommand(failing);
            Set<String> seen = new HashSet<>();
            // A set, since the order across plugins is not asserted: three commands sent, plus the
            // COM3 one sent from the callback.
            for (int i = 0; i < 4; i++) {
                DTCommand done = results.take();
                seen.add(done.getResult() + "|" + done.getError());
            }
            // An errored command reads back result "ERROR" with its error text.
            assertEquals(Set.of("802154_PI:COM1|null", "802154_PI_2:COM2|null", "ERROR|No response",
                    "802154_PI:COM3|null"), seen);
        });
        // Clones leave the template's parameter and result untouched.
        assertEquals("", template.getParameterValue("COM PORT"));
        assertNull(template.getResult());
        synchronized (dut.received) {
            // dut received COM1 first, then COM3 from the callback.
            assertEquals(2, dut.received.size());
            assertSame(toDut, dut.received.get(0));
        }
        synchronized (tester.received) {
            assertEquals(List.of(toTester, failing), tester.received);
        }
    }

    @Test
    void aConfirmedStreamReachesEveryOpenedCloneOncePerKindWithAllItems() throws Exception {
        EchoPlugin dut = new EchoPlugin("802154_PI");
        EchoPlugin tester = new EchoPlugin("802154_PI_2");
        start(dut, tester);
        // One stream listed, though each plugin offers one.
        List<DTDataStream> available = manager.dtGetAvailableDataStreams();
        assertEquals(1, available.size());

        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        List<DTDataStream> clones = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DTDataStream clone = available.get(0).clone();
            String tag = "clone" + i;
            clone.addDataStreamListener((DTDataStreamItemChangedListener) e -> events.add(tag + " changed "
                    + values((DTDataStream) e.getSource())));
            clone.addDataStreamListener((DTDataStreamItemSentListener) e -> events.add(tag + " sent "
                    + values((DTDataStream) e.getSource())));
            manager.dtOpenDataStream(clone);
            clones.add(clone);
        }

        // Only the tester plugin's stream is set; confirmItemChanges sends it on.
        tester.stream.setValue("nbPacket", "42");
        tester.stream.setValue("rssi", "-60");
        tester.stream.confirmItemChanges();

        List<String> seen = new ArrayList<>();
        // drainTo runs right after the confirm without waiting, so the four events must already be
        // queued.
        events.drainTo(seen);
        // For each clone, in open order, a changed event then a sent event, both carrying the two
        // items.
        assertEquals(List.of("clone0 changed 42/-60", "clone0 sent 42/-60", "clone1 changed 42/-60",
                "clone1 sent 42/-60"), seen);
        assertArrayEquals(new String[] { "nbPacket", "rssi" }, clones.get(1).listItemIds());

        // once closed, the clones hear nothing more
        manager.dtCloseDataStream(available.get(0));
        dut.stream.setValue("nbPacket", "7");
        dut.stream.confirmItemChanges();
        // A 50 ms window for any late event.
        assertNull(events.poll(50, TimeUnit.MILLISECONDS));
        // A closed clone keeps its last values.
        assertNotNull(clones.get(0).getStringValue("rssi"));
    }

    private static String values(DTDataStream stream) {
        return stream.getStringValue("nbPacket") + "/" + stream.getStringValue("rssi");
    }
}
