/*
 * Exposes a fixed set of commands and data streams for one OpenThread board. The constructor
 * registers both, builds the RfDevice around this plugin and starts a daemon mailbox thread that
 * handles the device's queued lines under queueSynchro. dtSendCommand answers port listing,
 * closing and command description directly on the caller's thread. Every other known command gets
 * a new handler, which is given this plugin and then started. Those commands end later, when their
 * device commands report back.
 */
package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.DataTreatmentPlugin;
import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdCliGetVersion;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdOpen;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.ItfCommonPlugin;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.RfDevice;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdChannelConfig;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdExplorer;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdPanidConfig;
import com.st.mtt.rfthreadplugin.dtcmd.DtCmdSendCmdLine;
import com.st.mtt.rfthreadstandard.apiopenthread.APIOpenThread;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;
import com.st.mtt.rfthreadstandard.rfapi.Param;
import com.st.mtt.uart.UART;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * OpenThread plugin: drives one board running an OpenThread command line through its RfDevice
 * (THREAD mode). Commands that talk to the board run through a new handler per command; the
 * command list and parameter descriptions come from the OpenThread API built when the board was
 * opened. The device lines are processed on the plugin's mailbox thread.
 */
public class DataTreatmentThreadPlugin implements DataTreatmentPlugin, ItfCommonPlugin, ConstantsDefThread {

    private static final Logger LOGGER = LogManager.getLogger(DataTreatmentThreadPlugin.class.getName());

    private final String pluginName;
    /**
     * Linked maps keep insertion order, so commands and streams are listed in the order the
     * constructor adds them. A repeated id would replace the earlier entry.
     */
    private final Map<String, DTCommand> availableCommands = new LinkedHashMap<>();
    private final Map<String, DTDataStream> availableDataStreams = new LinkedHashMap<>();
    /**
     * The device queues lines under this monitor, and the mailbox thread waits on it in
     * processMailboxLoop.
     */
    private final Object queueSynchro = new Object();
    private final RfDevice device;

    public DataTreatmentThreadPlugin(String pluginName) {
        LOGGER.trace("BEGIN");
        this.pluginName = pluginName;
        // pluginName is assigned first because addCommand stamps each command with it.
        addCommand(CMD_NAME_GET_COM_PORTS, CMD_HELP_GET_COM_PORTS, CMD_PARAMETER_COM_PORT);
        addCommand(CMD_NAME_OPEN_COM_PORT, CMD_HELP_OPEN_COM_PORT, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_RF_MODE,
                CMD_PARAMETER_DEVICE_ROLE);
        addCommand(CMD_NAME_CLOSE_COM_PORT, CMD_HELP_CLOSE_COM_PORT, CMD_PARAMETER_COM_PORT);
        addCommand(CMD_NAME_GET_VERSIONS, CMD_HELP_GET_VERSIONS, CMD_PARAMETER_COM_PORT);
        addCommand(CMD_NAME_SEND_CMD_LINE, CMD_HELP_SEND_CMD_LINE, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_COMMAND_LINE);
        addCommand(CMD_NAME_GET_CMD_LIST, CMD_HELP_GET_CMD_LIST, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_THREAD_COMMAND);
        addCommand(CMD_NAME_GET_CMD_PARAM, CMD_HELP_GET_CMD_PARAM, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_THREAD_COMMAND);
        addCommand(CMD_NAME_EXPLORER, CMD_HELP_EXPLORER, CMD_PARAMETER_COM_PORT);
        addCommand(CMD_NAME_PANID_CONFIG, CMD_HELP_PANID_CONFIG, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_NEW_PANID);
        addCommand(CMD_NAME_CHANNEL_CONFIG, CMD_HELP_CHANNEL_CONFIG, CMD_PARAMETER_COM_PORT, CMD_PARAMETER_NEW_CHANNEL);
        // getDataStream returns null for any id not listed here, so every stream the plugin writes
        // must be created in this loop.
        for (String id : Arrays.asList(ConstantsDef.DATASTREAM_AVAILABLE_COM_PORTS, DATASTREAM_CMD_LINE,
                DATASTREAM_CMD_LIST, DATASTREAM_CMD_PARAM)) {
            availableDataStreams.put(id, new DTDataStream(id));
        }
        // The device field is assigned before the thread starts, so processMailboxLoop never sees
        // it unset when it calls getDevice.
        device = new RfDevice(this);
        Thread mailboxThread = new Thread(this::processMailboxLoop, pluginName + " mailbox");
        // As a daemon, the thread does not keep the JVM running. The loop itself ends only when
        // the thread is interrupted.
        mailboxThread.setDaemon(true);
        mailboxThread.start();
        LOGGER.trace("END");
    }

    /**
     * Every parameter is declared as TEXT with an empty default. The parameters keep the order of
     * the names given.
     */
    private void addCommand(String id, String help, String... parameterNames) {
        ArrayList<DTCmdParameter> parameters = new ArrayList<>();
        for (String name : parameterNames) {
            parameters.add(new DTCmdParameter(name, DTCmdParameter.Type.TEXT, ""));
        }
        DTCommand cmd = new DTCommand(id, help, DTCommand.ResultType.TEXT, parameters);
        cmd.setPluginName(pluginName);
        availableCommands.put(id, cmd);
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public List<DTCommand> dtGetAvailableCommands() {
        // Returns a new list, so callers cannot change the registry; the DTCommand objects in it
        // are the registered ones.
        return new ArrayList<>(availableCommands.values());
    }

    @Override
    public List<DTDataStream> dtGetAvailableDataStreams() {
        return new ArrayList<>(availableDataStreams.values());
    }

    @Override
    public void dtSendCommand(DTCommand cmd) {
        LOGGER.info(pluginName + " runs " + cmd.getId());
        ItfDtCmd dtCmd;
        // The first three groups of cases return here without creating a handler. The remaining
        // known ids break out of the switch to the handler path below.
        switch (cmd.getId()) {
            case CMD_NAME_GET_COM_PORTS:
                getComPorts(cmd);
                return;
            case CMD_NAME_CLOSE_COM_PORT:
                close(cmd);
                return;
            case CMD_NAME_GET_CMD_LIST:
            case CMD_NAME_GET_CMD_PARAM:
                describeCommand(cmd);
                return;
            case CMD_NAME_OPEN_COM_PORT:
                dtCmd = new DtCmdOpen();
                break;
            case CMD_NAME_GET_VERSIONS:
                dtCmd = new DtCmdCliGetVersion();
                break;
            case CMD_NAME_SEND_CMD_LINE:
                dtCmd = new DtCmdSendCmdLine();
                break;
            case CMD_NAME_EXPLORER:
                dtCmd = new DtCmdExplorer();
                break;
            case CMD_NAME_PANID_CONFIG:
                dtCmd = new DtCmdPanidConfig();
                break;
            case CMD_NAME_CHANNEL_CONFIG:
                dtCmd = new DtCmdChannelConfig();
                break;
            // An unknown id ends at once with CMD_ERROR_WRONG_COMMAND, and no handler is made.
            default:
                LOGGER.error(pluginName + " has no handler for " + cmd.getId());
                cmd.setError(ConstantsDef.CMD_ERROR_WRONG_COMMAND);
                return;
        }
        // The order matters: initDtCmd may already reach the device through pluginItf, so the
        // plugin must be set first.
        dtCmd.setPluginItf(this);
        dtCmd.initDtCmd(cmd);
    }

    /**
     * Publishes the free serial ports, ";"-separated, on AVAILABLE_COM_PORTS item "List".
     */
    private void getComPorts(DTCommand cmd) {
        DTDataStream ds = getDataStream(ConstantsDef.DATASTREAM_AVAILABLE_COM_PORTS);
        // A new UART is built on each call. With no free ports the joined text is empty, and the
        // command still ends OK.
        ds.setValue(DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING, String.join(";", new UART().getPortComAvailable()));
        ds.confirmItemChanges();
        cmd.setResult(ConstantsDef.CMD_RESULT_OK);
    }

    /**
     * Saves the parameter values remembered by the OpenThread API, then closes the port.
     */
    private void close(DTCommand cmd) {
        // terminate is called only when the standard is the OpenThread API. The port is closed and
        // OK is returned in either case.
        if (device.getStandard() instanceof APIOpenThread) {
            device.getStandard().terminate();
        }
        device.close();
        cmd.setResult(ConstantsDef.CMD_RESULT_OK);
    }

    /**
     * GET_CMD_LIST publishes the name, getter flag, help text and sub-commands of a command on
     * THREAD_CMD_LIST; GET_CMD_PARAM publishes the description and current value of each parameter
     * of a command on THREAD_CMD_PARAM. Both need an opened board (its API).
     */
    private void describeCommand(DTCommand cmd) {
        // There is no API to describe until a board is connected, so the command fails with
        // CMD_ERROR_NO_RESPONSE.
        if (device.getConnectionState() != RfDevice.ConnectionState.CONNECTED) {
            cmd.setError(ConstantsDef.CMD_ERROR_NO_RESPONSE);
            return;
        }
        // This cast requires the connected board's standard to be an APIOpenThread.
        APIOpenThread api = (APIOpenThread) device.getStandard();
        String name = cmd.getParameterValue(CMD_PARAMETER_THREAD_COMMAND).trim();
        Cmd otCmd = api.getOtCmd(name);
        DTDataStream ds;
        // GET_CMD_LIST still succeeds when no command has that name: it publishes the name with
        // getter false and empty info. GET_CMD_PARAM fails instead with CMD_ERROR_WRONG_COMMAND.
        if (CMD_NAME_GET_CMD_LIST.equals(cmd.getId())) {
            ds = getDataStream(DATASTREAM_CMD_LIST);
            // Clearing the stream removes the numbered items of a longer earlier listing. For
            // example, without it, listing 2 sub-commands after 4 would leave SUBCMD_2 and
            // SUBCMD_3 in place.
            ds.clearItems();
            ds.setValue(DS_ITEM_CMD_LIST_NAME, name);
            ds.setValue(DS_ITEM_CMD_LIST_IS_GETTER,
                    String.valueOf(otCmd != null && !otCmd.getCMDRAW().isEmpty()));
            ds.setValue(DS_ITEM_CMD_LIST_INFO, otCmd == null || otCmd.getCMDINFO() == null ? "" : otCmd.getCMDINFO());
            List<String> subCommands = api.getSubCommandList(name);
            // Items are numbered from 0 as base name, underscore, index. Two sub-commands give
            // SUBCMD_0 and SUBCMD_1.
            for (int i = 0; i < subCommands.size(); i++) {
                ds.setValue(DS_ITEM_CMD_LIST_SUBCMD + "_" + i, subCommands.get(i));
            }
        } else if (otCmd == null) {
            cmd.setError(ConstantsDef.CMD_ERROR_WRONG_COMMAND);
            return;
        } else {
            ds = getDataStream(DATASTREAM_CMD_PARAM);
            ds.clearItems();
            // A command with no parameter block publishes no parameter items and still ends OK.
            List<Param> params = otCmd.getCmdParams() == null ? new ArrayList<>() : otCmd.getCmdParams().getParam();
            for (int i = 0; i < params.size(); i++) {
                Param param = params.get(i);
                ds.setValue(DS_ITEM_CMD_PARAM_NAME + "_" + i, param.getPARAMNAME());
                ds.setValue(DS_ITEM_CMD_PARAM_TYPE + "_" + i, param.getPARAMTYPE());
                ds.setValue(DS_ITEM_CMD_PARAM_MIN + "_" + i, param.getPARAMMIN());
                ds.setValue(DS_ITEM_CMD_PARAM_MAX + "_" + i, param.getPARAMMAX());
                ds.setValue(DS_ITEM_CMD_PARAM_DEFAULT + "_" + i, param.getPARAMDEFAULT());
                ds.setValue(DS_ITEM_CMD_PARAM_OPTIONAL + "_" + i, param.getPARAMOPTIONAL());
                ds.setValue(DS_ITEM_CMD_PARAM_INFO + "_" + i, param.getPARAMINFO());
                // Index i ties the nine items of one parameter together. The first parameter's
                // name and value are under NAME_0 and CURRENT_VALUE_0.
                ds.setValue(DS_ITEM_CMD_PARAM_CURRENT_VALUE + "_" + i, param.getPARAMVALUE());
                ds.setValue(DS_ITEM_CMD_PARAM_PICKLIST + "_" + i, param.getPARAMPICKLIST());
            }
        }
        // The items are confirmed once, after all of them are set, and only then does the command
        // end OK.
        ds.confirmItemChanges();
        cmd.setResult(ConstantsDef.CMD_RESULT_OK);
    }

    @Override
    public void streamCliToDS(String line, String port) {
        // Each call overwrites both items and confirms them, so every confirmed change holds one
        // line together with the port it came from.
        DTDataStream ds = getDataStream(DATASTREAM_CMD_LINE);
        ds.setValue(DS_ITEM_CLI_LOG_COM_PORT, port);
        ds.setValue(DS_ITEM_CLI_LOG_LINE, line);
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
        // Returns null for an id that was not created in the constructor.
        return availableDataStreams.get(id);
    }
}
