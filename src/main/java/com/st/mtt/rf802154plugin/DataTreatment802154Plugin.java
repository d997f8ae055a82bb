/*
 * Serves the manager through DataTreatmentPlugin and serves its command handlers through
 * ItfCommonPlugin. The constructor builds the command and stream maps once, creates the RfDevice
 * around this plugin, and starts the mailbox thread. dtSendCommand answers GET_COM_PORTS itself.
 * For any other id it looks up the Enum802154CommandAvailableForUI constant of the same name and
 * runs a fresh handler copy. Handlers then reach the device, the streams and the shared lock
 * object through the getters below.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.DataTreatmentPlugin;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.ItfCommonPlugin;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IEEE 802.15.4 plugin: drives one board (the DUT for "802154_PI", the tester for "802154_PI_2")
 * through its RfDevice. Each command runs through a new copy of its handler; the device lines are
 * processed on the plugin's mailbox thread, which calls the handlers back.
 */
public class DataTreatment802154Plugin implements DataTreatmentPlugin, ItfCommonPlugin {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatment802154Plugin.class.getName());

    private final String pluginName;
    private final Map<String, DTCommand> availableCommands;
    private final Map<String, DTDataStream> availableDataStreams;
    /**
     * Each call to getQueueSynchro returns this same object, so everyone who uses it locks one
     * monitor.
     */
    private final Object queueSynchro = new Object();
    private final RfDevice device;

    public DataTreatment802154Plugin(String pluginName) {
        LOGGER.trace("BEGIN");
        this.pluginName = pluginName;
        // Keyed by id. The getters below return new lists of these same objects, so listeners
        // added by the manager stay on the live streams.
        availableCommands = new InitAvailableDtCmd(pluginName).getAvailableDtCmd();
        availableDataStreams = new InitAvailableDataStream().getAvailableDataStream();
        device = new RfDevice(this);
        // The thread name carries the plugin name, for example "802154_PI mailbox".
        Thread mailboxThread = new Thread(this::processMailboxLoop, pluginName + " mailbox");
        // As a daemon, this thread does not keep the JVM running on its own.
        mailboxThread.setDaemon(true);
        mailboxThread.start();
        LOGGER.trace("END");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        return new ArrayList<>(availableCommands.values());
    }

    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return new ArrayList<>(availableDataStreams.values());
    }

    @Override
    public void dtSendCommand(DTCommand cmd) {
        LOGGER.info(pluginName + " runs " + cmd.getId());
        // Answered directly, without a handler or the device.
        if (ConstantsDef.CMD_NAME_GET_COM_PORTS.equals(cmd.getId())) {
            getComPorts(cmd);
            return;
        }
        Enum802154CommandAvailableForUI handler;
        try {
            // valueOf throws IllegalArgumentException for any id that has no constant of exactly
            // that name.
            handler = Enum802154CommandAvailableForUI.valueOf(cmd.getId());
        } catch (IllegalArgumentException e) {
            // HCI_RESET, GET_RSSI and SEND_CMD_LINE are offered but have no handler
            LOGGER.error(pluginName + " has no handler for " + cmd.getId());
            cmd.setError(ConstantsDef.CMD_ERROR_WRONG_COMMAND);
            return;
        }
        // A new handler per run keeps per-command state such as the current DTCommand apart
        // between runs of the same command.
        ItfDtCmd dtCmd = handler.getDtCmdObject().newCopy();
        dtCmd.setPluginItf(this);
        // The handler may end the command here, or later when the device answers through
        // setCmdResult.
        dtCmd.initDtCmd(cmd);
    }

    /**
     * Publishes the free serial ports, ";"-separated, on AVAILABLE_COM_PORTS item "List".
     */
    private void getComPorts(DTCommand cmd) {
        DTDataStream ds = getDataStream(ConstantsDef.DATASTREAM_AVAILABLE_COM_PORTS);
        if (ds == null) {
            cmd.setError(ConstantsDef.CMD_ERROR_DS_ACP);
        } else {
            // For example, ports COM3 and COM5 give "COM3;COM5", and no port gives an empty value.
            ds.setValue("List", String.join(";", new UART().getPortComAvailable()));
            ds.confirmItemChanges();
            cmd.setResult(ConstantsDef.CMD_RESULT_OK);
        }
    }

    @Override
    public void streamCliToDS(String line, String port) {
        // Each device line becomes one confirmed update of item "CMD LINE".
        DTDataStream ds = getDataStream("CMD_STREAM");
        ds.setValue("CMD LINE", line);
        ds.confirmItemChanges();
    }

    @Override
    public Object getQueueSynchro() {
        return queueSynchro;
    }

    @Override
    public RfDevice getDevice() {
        return device;
    }

    @Override
    public DTDataStream getDataStream(String id) {
        // Null when no stream has that id.
        return availableDataStreams.get(id);
    }
}
