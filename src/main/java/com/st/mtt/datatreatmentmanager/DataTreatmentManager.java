package com.st.mtt.datatreatmentmanager;

import com.st.mtt.datatreatmentapi.DataTreatmentPlugin;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.datatreatmentapi.datastream.DTDataStreamItemChangedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Joins the GUI to one or two plugins. Commands are queued by dtSendCommand from any thread and
 * handed, on the manager's own thread, to the plugin whose name the command carries (or to the
 * only plugin). Each confirmed change of a plugin stream is copied into every opened clone of that
 * stream, which then fires its own events.
 */
public class DataTreatmentManager implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentManager.class.getName());

    private static final long POLL_MS = 200;

    private final List<DataTreatmentPlugin> plugins = new ArrayList<>();
    private final BlockingQueue<DTCommand> commandQueue = new LinkedBlockingQueue<>();
    private final Map<String, List<DTDataStream>> openedStreams = new LinkedHashMap<>();
    private volatile boolean running = true;

    public DataTreatmentManager(DataTreatmentPlugin... plugins) {
        DTDataStreamItemChangedListener forward = e -> forwardToOpenedStreams((DTDataStream) e.getSource());
        for (DataTreatmentPlugin plugin : plugins) {
            this.plugins.add(plugin);
            for (DTDataStream stream : plugin.dtGetAvailableDataStreams()) {
                stream.addDataStreamListener(forward);
            }
        }
    }

    @Override
    public void run() {
        LOGGER.info("Data treatment manager started");
        while (running) {
            DTCommand cmd;
            try {
                cmd = commandQueue.poll(POLL_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (cmd != null && running) {
                DataTreatmentPlugin plugin = findPlugin(cmd);
                if (plugin == null) {
                    LOGGER.error("No plugin named " + cmd.getPluginName() + " for command " + cmd.getId());
                } else {
                    try {
                        plugin.dtSendCommand(cmd);
                    } catch (RuntimeException e) {
                        LOGGER.error("Command " + cmd.getId() + " failed", e);
                        cmd.setError(String.valueOf(e.getMessage()));
                    }
                }
            }
        }
        LOGGER.info("Data treatment manager stopped");
    }

    private DataTreatmentPlugin findPlugin(DTCommand cmd) {
        if (plugins.size() == 1) {
            return plugins.get(0);
        }
        for (DataTreatmentPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(cmd.getPluginName())) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * @return the commands of all plugins, one per id (the first plugin's)
     */
    public List<DTCommand> dtGetAvailableCommands() {
        Map<String, DTCommand> commands = new LinkedHashMap<>();
        for (DataTreatmentPlugin plugin : plugins) {
            for (DTCommand cmd : plugin.dtGetAvailableCommands()) {
                commands.putIfAbsent(cmd.getId(), cmd);
            }
        }
        return new ArrayList<>(commands.values());
    }

    /**
     * @return the data streams of all plugins, one per id (the first plugin's)
     */
    public List<DTDataStream> dtGetAvailableDataStreams() {
        Map<String, DTDataStream> streams = new LinkedHashMap<>();
        for (DataTreatmentPlugin plugin : plugins) {
            for (DTDataStream stream : plugin.dtGetAvailableDataStreams()) {
                streams.putIfAbsent(stream.getId(), stream);
            }
        }
        return new ArrayList<>(streams.values());
    }

    /**
     * Registers a clone of an available stream: from now on it receives every confirmed change of
     * a plugin stream with the same id.
     */
    public void dtOpenDataStream(DTDataStream stream) {
        synchronized (openedStreams) {
            openedStreams.computeIfAbsent(stream.getId(), k -> new CopyOnWriteArrayList<>()).add(stream);
        }
    }

    /**
     * Stops the delivery to every opened stream with the id of the given one.
     */
    public void dtCloseDataStream(DTDataStream stream) {
        synchronized (openedStreams) {
            openedStreams.remove(stream.getId());
        }
    }

    /**
     * Queues a command; it returns at once, so it may be called from any thread, a result
     * listener included.
     */
    public void dtSendCommand(DTCommand cmd) {
        commandQueue.add(cmd);
    }

    /**
     * Stops the manager's thread; queued commands are dropped.
     */
    public void terminate() {
        running = false;
        commandQueue.clear();
    }

    private void forwardToOpenedStreams(DTDataStream source) {
        List<DTDataStream> targets;
        synchronized (openedStreams) {
            targets = openedStreams.get(source.getId());
        }
        if (targets == null) {
            return;
        }
        for (DTDataStream target : targets) {
            synchronized (target) {
                // the clone gets the items of the plugin stream, no more
                target.clearItems();
                for (String itemId : source.listItemIds()) {
                    target.setValue(itemId, source.getStringValue(itemId));
                }
                target.confirmItemChanges();
            }
        }
    }
}
