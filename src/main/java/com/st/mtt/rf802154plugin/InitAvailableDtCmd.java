/*
 * Builds the catalogue of commands the plugin offers, keyed by each command's id. Each entry is a
 * DTCommand with an id, a description, a text result type and an ordered list of parameter
 * descriptors. Twelve parameter descriptors are created once and shared by reference across the
 * lists, and one list, paramsPortCom, is reused for every command that needs only the COM port.
 * Because a later put replaces an earlier one with the same key, registration order decides which
 * definition wins. getAvailableDtCmd returns a new map over the same command objects.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTInstantiationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDtCmd implements ConstantsDef802154 {
    private final static Logger LOGGER = LogManager.getLogger(InitAvailableDtCmd.class.getName());

    /**
     * Filled only by the constructor and never null once construction completes, which is why
     * getAvailableDtCmd does not check it.
     */
    private HashMap<String, DTCommand> dtAvailableCommands = null;

    public InitAvailableDtCmd(String pluginName) {
        LOGGER.trace("BEGIN");
        dtAvailableCommands = new HashMap<>();

        // Declared outside the try so the descriptors stay in scope for the list building after
        // it; all are TEXT with the same default value.
        DTCmdParameter paramComPort = null;
        DTCmdParameter paramPALevel = null;
        DTCmdParameter paramTXChannel = null;
        DTCmdParameter paramRXChannel = null;
        DTCmdParameter paramNbOfFrame = null;
        DTCmdParameter paramFrame = null;
        DTCmdParameter paramRfMode = null;
        DTCmdParameter paramDeviceRole = null;
        DTCmdParameter paramCmdLine = null;
        DTCmdParameter paramFrameOption = null;
        DTCmdParameter paramTypeOfResult = null;
        DTCmdParameter paramPrintFrameReceived = null;

        // Each list gives the parameters of one command, in the order they are added.
        ArrayList<DTCmdParameter> paramsOpenPortCom = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsPortCom = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsStartTXDTC = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsStartTXContinuousDTC = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsStartTXContinuousWaveDTC = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsStartRXDTC = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsGetRssiDTC = new ArrayList<>();
        ArrayList<DTCmdParameter> paramsSendCmdLine = new ArrayList<>();
		ArrayList<DTCmdParameter> paramsGetLqiDTC = new ArrayList<>();
		ArrayList<DTCmdParameter> paramsGetEdDTC = new ArrayList<>();
		ArrayList<DTCmdParameter> paramsGetCcaDTC = new ArrayList<>();
		ArrayList<DTCmdParameter> paramsStopRXDTC = new ArrayList<>();

        try {
            paramComPort = new DTCmdParameter("COM PORT", DTCmdParameter.Type.TEXT, "");
            paramPALevel = new DTCmdParameter("PA_LEVEL", DTCmdParameter.Type.TEXT, "");
            paramTXChannel = new DTCmdParameter("TX_Channel", DTCmdParameter.Type.TEXT, "");
            paramRXChannel = new DTCmdParameter("RX_Channel", DTCmdParameter.Type.TEXT, "");
            paramNbOfFrame = new DTCmdParameter("NB_Frame", DTCmdParameter.Type.TEXT, "");
            paramFrame = new DTCmdParameter("TX_Frame", DTCmdParameter.Type.TEXT, "");
            paramRfMode = new DTCmdParameter("RF_Mode", DTCmdParameter.Type.TEXT, "");
            paramDeviceRole = new DTCmdParameter("Device_Role", DTCmdParameter.Type.TEXT, "");
            paramCmdLine = new DTCmdParameter("Command_Line", DTCmdParameter.Type.TEXT, "");
            paramFrameOption = new DTCmdParameter("Optionnal_Parameter", DTCmdParameter.Type.TEXT, "");
			paramTypeOfResult = new DTCmdParameter("Type_Of_Result", DTCmdParameter.Type.TEXT, "");
			paramPrintFrameReceived = new DTCmdParameter("Print_Frame_Received", DTCmdParameter.Type.TEXT, "");
        } catch (DTInstantiationException e) {
            LOGGER.error(e.getMessage());
            // The exception is rethrown from a constructor with no throws clause, so it must be
            // unchecked. Construction stops here and no command is registered.
            throw e;
        }

        // paramsPortCom holds only the COM port descriptor. The same list object is passed to
        // GET_COM_PORTS, CLOSE_COM_PORT, GET_VERSIONS, the first STOP_RX_802154, STOP_TX_802154,
        // HCI_RESET and PRIORITY_REQUEST, so keep it to that single entry.
        paramsPortCom.add(paramComPort);
        DTCommand getComPortsCmd = new DTCommand("GET_COM_PORTS", "To get the list of available COM ports",
                DTCommand.ResultType.TEXT, paramsPortCom);
        // Only GET_COM_PORTS, OPEN_COM_PORT, CLOSE_COM_PORT and GET_VERSIONS are given the plugin
        // name; the commands registered after them are not.
        getComPortsCmd.setPluginName(pluginName);
        dtAvailableCommands.put(getComPortsCmd.getId(), getComPortsCmd);
		
		paramsOpenPortCom.add(paramComPort);
		paramsOpenPortCom.add(paramRfMode);
		paramsOpenPortCom.add(paramDeviceRole);
        DTCommand openComPort = new DTCommand("OPEN_COM_PORT", "Open the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsOpenPortCom);
        openComPort.setPluginName(pluginName);
        dtAvailableCommands.put(openComPort.getId(), openComPort);
		
        DTCommand closeDeviceChannel = new DTCommand("CLOSE_COM_PORT", "Close the serial link with the board on the defined port com ",
                DTCommand.ResultType.TEXT, paramsPortCom);
        closeDeviceChannel.setPluginName(pluginName);
        dtAvailableCommands.put(closeDeviceChannel.getId(), closeDeviceChannel);
		
		
        DTCommand getBoardVersionsDTC = new DTCommand("GET_VERSIONS", "Get firmware and board versions",
                DTCommand.ResultType.TEXT, paramsPortCom);
        getBoardVersionsDTC.setPluginName(pluginName);
        dtAvailableCommands.put(getBoardVersionsDTC.getId(), getBoardVersionsDTC);

        // START_TX_802154 is the only command taking the PA level, channel, frame, frame count and
        // optional frame parameter together. The two continuous variants below take just the COM
        // port, PA level and TX channel.
        paramsStartTXDTC.add(paramComPort);
        paramsStartTXDTC.add(paramPALevel);
		paramsStartTXDTC.add(paramTXChannel);
		paramsStartTXDTC.add(paramFrame);
		paramsStartTXDTC.add(paramNbOfFrame);
        paramsStartTXDTC.add(paramFrameOption);
        DTCommand startTxDTC = new DTCommand("START_TX_802154", "Start transimission",
                DTCommand.ResultType.TEXT, paramsStartTXDTC);
        dtAvailableCommands.put(startTxDTC.getId(), startTxDTC);

        paramsStartTXContinuousDTC.add(paramComPort);
        paramsStartTXContinuousDTC.add(paramPALevel);
		paramsStartTXContinuousDTC.add(paramTXChannel);
        DTCommand startTxContinuousDTC = new DTCommand("START_TX_802154_CONTINUOUS", "Start transimission",
                DTCommand.ResultType.TEXT, paramsStartTXContinuousDTC);
        dtAvailableCommands.put(startTxContinuousDTC.getId(), startTxContinuousDTC);

        paramsStartTXContinuousWaveDTC.add(paramComPort);
        paramsStartTXContinuousWaveDTC.add(paramPALevel);
        paramsStartTXContinuousWaveDTC.add(paramTXChannel);
        DTCommand startTxContinuousWaveDTC = new DTCommand("START_TX_802154_CONTINUOUS_WAVE", "Start transimission",
                DTCommand.ResultType.TEXT, paramsStartTXContinuousWaveDTC);
        dtAvailableCommands.put(startTxContinuousWaveDTC.getId(), startTxContinuousWaveDTC);

        paramsStartRXDTC.add(paramComPort);
        paramsStartRXDTC.add(paramRXChannel);
		// Print_Frame_Received is shared with the final STOP_RX_802154 list, so both commands
		// expose the very same descriptor object.
		paramsStartRXDTC.add(paramPrintFrameReceived);
		DTCommand startRxDTC = new DTCommand("START_RX_802154", "Start reception",
                DTCommand.ResultType.TEXT, paramsStartRXDTC);
        dtAvailableCommands.put(startRxDTC.getId(), startRxDTC);

        DTCommand stopRxDTC = new DTCommand("STOP_RX_802154", "Stop emission",
                DTCommand.ResultType.TEXT, paramsPortCom);
        dtAvailableCommands.put(stopRxDTC.getId(), stopRxDTC);

        DTCommand stopTxDTC = new DTCommand("STOP_TX_802154", "Stop reception",
                DTCommand.ResultType.TEXT, paramsPortCom);
        dtAvailableCommands.put(stopTxDTC.getId(), stopTxDTC);

        DTCommand hwReset = new DTCommand("HCI_RESET", "HCI Reset",
                DTCommand.ResultType.TEXT, paramsPortCom);
        dtAvailableCommands.put(hwReset.getId(), hwReset);

        DTCommand prioRequest = new DTCommand("PRIORITY_REQUEST", "PRIORITY REQUEST",
                DTCommand.ResultType.TEXT, paramsPortCom);
        dtAvailableCommands.put(prioRequest.getId(), prioRequest);

		
		 // GET_RSSI gets a list of its own even though, like paramsPortCom, it holds only the COM
		 // port.
		 paramsGetRssiDTC.add(paramComPort);
         DTCommand getRssiDTC = new DTCommand("GET_RSSI", "Get RSSI measurement",
                DTCommand.ResultType.TEXT, paramsGetRssiDTC);
        dtAvailableCommands.put(getRssiDTC.getId(), getRssiDTC);
		
        // GET_LQI, GET_ED and GET_CCA each take the COM port and then the RX channel, through
        // separate but identical lists.
        paramsGetLqiDTC.add(paramComPort);
		paramsGetLqiDTC.add(paramRXChannel);
		DTCommand getLqiDTC = new DTCommand("GET_LQI", "Get LQI measurement",
			 DTCommand.ResultType.TEXT, paramsGetLqiDTC);
	   dtAvailableCommands.put(getLqiDTC.getId(), getLqiDTC);

	   paramsGetEdDTC.add(paramComPort);
	   paramsGetEdDTC.add(paramRXChannel);
	   DTCommand getEdDTC = new DTCommand("GET_ED", "Get ED measurement",
			DTCommand.ResultType.TEXT, paramsGetEdDTC);
	  dtAvailableCommands.put(getEdDTC.getId(), getEdDTC);
	  
	  paramsGetCcaDTC.add(paramComPort);
	  paramsGetCcaDTC.add(paramRXChannel);
	  DTCommand getCcaDTC = new DTCommand("GET_CCA", "Get CCA measurement",
		   DTCommand.ResultType.TEXT, paramsGetCcaDTC);
	 dtAvailableCommands.put(getCcaDTC.getId(), getCcaDTC);

	 // Replaces the STOP_RX_802154 entry registered above
	 paramsStopRXDTC.add(paramComPort);
	 paramsStopRXDTC.add(paramRXChannel);
	 paramsStopRXDTC.add(paramTypeOfResult);
	 paramsStopRXDTC.add(paramPrintFrameReceived);
	 // Callers of getAvailableDtCmd therefore see STOP_RX_802154 with the COM port, RX channel,
	 // result type and print-frame option, in that order.
	 DTCommand getStopRXDTC = new DTCommand("STOP_RX_802154", "Inform of the expected resutl",
		 DTCommand.ResultType.TEXT, paramsStopRXDTC);
	dtAvailableCommands.put(getStopRXDTC.getId(), getStopRXDTC);

     // SEND_CMD_LINE is the one command that lists its command line before the COM port.
     paramsSendCmdLine.add(paramCmdLine);
     paramsSendCmdLine.add(paramComPort);
     DTCommand sendCmdLine = new DTCommand("SEND_CMD_LINE","Send a command line to device",
                DTCommand.ResultType.TEXT,paramsSendCmdLine);
    dtAvailableCommands.put(sendCmdLine.getId(), sendCmdLine);

        LOGGER.trace("END");
    }

    public Map<String, DTCommand> getAvailableDtCmd(){
        // A new HashMap is returned, so callers may change the map itself freely, but the
        // DTCommand values are the same objects held here.
        HashMap<String, DTCommand> result= new HashMap<>();
        result.putAll(dtAvailableCommands);
        return result;
    }
}
