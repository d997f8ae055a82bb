package com.st.mtt.datatreatmentapi;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.List;

/**
 * A device plugin driven by the DataTreatmentManager. It publishes its commands and its data
 * streams, and runs each command handed to it, ending it with the command's setResult or setError.
 * The streams it publishes are its own live objects: it publishes a change by setting item values
 * on one of them and calling confirmItemChanges().
 */
public interface DataTreatmentPlugin {

    /**
     * @return the name that commands carry to be routed to this plugin
     */
    String getPluginName();

    List<DTCommand> dtGetAvailableCommands();

    List<DTDataStream> dtGetAvailableDataStreams();

    /**
     * Runs a command; called on the manager's thread, one command at a time.
     */
    void dtSendCommand(DTCommand cmd);
}
