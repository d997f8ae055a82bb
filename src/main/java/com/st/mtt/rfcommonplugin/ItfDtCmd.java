package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Handler of one data-treatment command. The plugin takes a new copy per command, hands itself to
 * it, then starts it with the command.
 */
public interface ItfDtCmd {

    void setPluginItf(ItfCommonPlugin pluginItf);

    void initDtCmd(DTCommand currentDtCmd);

    ItfDtCmd newCopy();
}
