package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolrfplugin.ItfAciDataStream;
import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Handler of one BLE data-treatment command. The plugin takes a new copy per command, hands itself
 * to it, then starts it with the command.
 */
public interface ItfDtCmd {

	void setDataStreamItf(ItfAciDataStream dataStreamItf);

	void initDtCmd(DTCommand currentDtCmd);

	ItfDtCmd newCopy();
}
