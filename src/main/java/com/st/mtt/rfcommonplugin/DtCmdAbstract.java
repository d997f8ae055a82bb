package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Base of the data-treatment command handlers: holds the command in progress and the plugin, and
 * ends the command with a result or an error.
 */
public abstract class DtCmdAbstract implements ItfDtCmd {

    protected DTCommand dtCmdCurrent;

    protected ItfCommonPlugin pluginItf;

    protected String errorCode = "";

    @Override
    public void setPluginItf(ItfCommonPlugin pluginItf) {
        this.pluginItf = pluginItf;
    }

    /**
     * Ends the command in progress with success.
     */
    public void setResult(String result) {
        dtCmdCurrent.setResult(result);
    }

    /**
     * Ends the command in progress with the error text; its result becomes "ERROR".
     */
    public void sendError(String error) {
        dtCmdCurrent.setError(error);
    }
}
