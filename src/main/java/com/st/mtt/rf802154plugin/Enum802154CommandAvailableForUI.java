/*
 * Binds each command exposed to the UI to one handler object, created once per constant when the
 * enum is first loaded and returned by getDtCmdObject to every caller.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.rf802154plugin.dtcmd.DtCmdCliClose;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdCliGetVersion;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdGetCca;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdGetEd;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdGetLqi;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdOpen;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdPrioRequest;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTxContinuous;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStartTxContinuousWave;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopRx;
import com.st.mtt.rf802154plugin.dtcmd.DtCmdStopTxContinuous;
import com.st.mtt.rfcommonplugin.ItfDtCmd;

public enum  Enum802154CommandAvailableForUI{
    OPEN_COM_PORT(new DtCmdOpen()),
    GET_VERSIONS(new DtCmdCliGetVersion()),
    PRIORITY_REQUEST(new DtCmdPrioRequest()),
    
    CLOSE_COM_PORT(new DtCmdCliClose()),

    START_TX_802154(new DtCmdStartTx()),
    START_TX_802154_CONTINUOUS(new DtCmdStartTxContinuous()),
    START_TX_802154_CONTINUOUS_WAVE(new DtCmdStartTxContinuousWave()),
    /**
     * The stop-transmission entry is served by the continuous-transmission stop handler.
     */
    STOP_TX_802154(new DtCmdStopTxContinuous()),
    START_RX_802154(new DtCmdStartRx()),
	STOP_RX_802154(new DtCmdStopRx()),
	
	GET_LQI(new DtCmdGetLqi()),
	GET_ED(new DtCmdGetEd()),
	GET_CCA(new DtCmdGetCca());

    /**
     * The handler is fixed per constant and shared, so any state it keeps is shared by all uses of
     * that command.
     */
    private final ItfDtCmd dtCmdObject;

    private Enum802154CommandAvailableForUI(ItfDtCmd dtCmdObject){
        this.dtCmdObject = dtCmdObject;
    }

    public ItfDtCmd getDtCmdObject(){
        return this.dtCmdObject;
    }
}
