/*
 * Builds, once in the constructor, a registry of the data streams the plugin can publish, keyed by
 * each stream's own id. Each stream is described by a name and its text-typed items.
 * getAvailableDataStream hands out a fresh map holding the same stream objects. Callers can
 * therefore add or remove map entries without touching the registry, while changes to a stream
 * object are seen by every holder.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDataStream  implements ConstantsDef802154{
    private final static Logger LOGGER = LogManager.getLogger(InitAvailableDataStream.class.getName());

    /**
     * Keyed by stream id; filled only by the constructor and not changed afterwards by this class.
     */
    private HashMap<String, DTDataStream> dtAvailableDataStreams = null;

    public InitAvailableDataStream(){
        LOGGER.trace("BEGIN");
        dtAvailableDataStreams = new HashMap<>();

        /// DS AVAILABLE_COM_PORTS
        DTDataItem diComPortNames = new DTDataItem("List", DTDataItem.dtType.TEXT);
        // This stream gets its single item through the constructor; the others start empty and get
        // items through addItem.
        DTDataStream dsComPorts = new DTDataStream("AVAILABLE_COM_PORTS", diComPortNames);
        dtAvailableDataStreams.put( dsComPorts.getId(),dsComPorts);

        // dsRxresult
        DTDataStream dsRxResult = new DTDataStream("RX_RESULT");
        dsRxResult.addItem(new DTDataItem("nbPacket", DTDataItem.dtType.TEXT));
        dsRxResult.addItem(new DTDataItem("rssi", DTDataItem.dtType.TEXT));
        dsRxResult.addItem(new DTDataItem("lqiLastFrame", DTDataItem.dtType.TEXT));
        dtAvailableDataStreams.put( dsRxResult.getId(),dsRxResult);

        DTDataStream dsTxResult = new DTDataStream("TX_RESULT");
        dsTxResult.addItem(new DTDataItem("nbOfTxComplete", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("nbOfTxCompleteButFailed", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("nbOfTxWithCSMAFailed", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("nbOfTxTimeout", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("lastTxResult", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("continuousModeState", DTDataItem.dtType.TEXT));
        dsTxResult.addItem(new DTDataItem("result", DTDataItem.dtType.TEXT));
		dtAvailableDataStreams.put( dsTxResult.getId(),dsTxResult);
		
		DTDataStream dsLqiResult = new DTDataStream("LQI_RESULT");
		dsLqiResult.addItem(new DTDataItem("lqi", DTDataItem.dtType.TEXT));
		dtAvailableDataStreams.put(dsLqiResult.getId(), dsLqiResult);

		DTDataStream dsEdResult = new DTDataStream("ED_RESULT");
		dsEdResult.addItem(new DTDataItem("ed", DTDataItem.dtType.TEXT));
		dtAvailableDataStreams.put(dsEdResult.getId(), dsEdResult);

		DTDataStream dsCcaResult = new DTDataStream("CCA_RESULT");
		dsCcaResult.addItem(new DTDataItem("cca", DTDataItem.dtType.TEXT));
		dtAvailableDataStreams.put(dsCcaResult.getId(), dsCcaResult);

        // dsCmdstream
		DTDataStream dsCmdStream = new DTDataStream("CMD_STREAM");
		// CMD_STREAM is registered with no items.
		dtAvailableDataStreams.put( dsCmdStream.getId(),dsCmdStream);

        LOGGER.trace("END");
    }

    public Map<String, DTDataStream> getAvailableDataStream(){
        LOGGER.trace("BEGIN");
        HashMap<String, DTDataStream> result = new HashMap<>();

        // The field is set in the constructor, so this is only a guard: if it fails, the caller
        // gets an empty map and an error log, never null.
        if (dtAvailableDataStreams != null){
            result.putAll(dtAvailableDataStreams);
        }
        else{
            LOGGER.error("dtAvailableDataStreams is null");
        }
        LOGGER.trace("END");
        return result;
    }
}
