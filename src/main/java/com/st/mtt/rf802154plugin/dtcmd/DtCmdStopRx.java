package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;
import com.st.mtt.rf802154plugin.ConstantsDef802154;
import com.st.mtt.rf802154plugin.DeviceCmdGeneric;
import com.st.mtt.rfcommonplugin.ConstantsDef;
import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.DeviceCmdResult;
import com.st.mtt.rfcommonplugin.DtCmdAbstract;
import com.st.mtt.rfcommonplugin.ItfCmdRequester;
import com.st.mtt.rfcommonplugin.ItfDtCmd;
import com.st.mtt.rfcommonplugin.Parameter;
import com.st.mtt.rfcommonplugin.RfDevice;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data Treatment stop RX results command implementation
 *
 */
public class DtCmdStopRx extends DtCmdAbstract implements ConstantsDef802154, ItfCmdRequester {

    //Log4j initialization
    private final static Logger LOGGER = LogManager.getLogger(DtCmdStopRx.class.getName());
    private String typeOfResult;
    private String printFrameReceived;

    /**
     * Builds and sends RX_stop once per data treatment command. The device reply comes back
     * through setCmdResult.
     */
    @Override
    public void initDtCmd(DTCommand currentDtCmd) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        dtCmdCurrent = currentDtCmd;

        typeOfResult = dtCmdCurrent.getParameterValue("Type_Of_Result");
        printFrameReceived = dtCmdCurrent.getParameterValue("Print_Frame_Received");

        // build the command of RX Stop
        DeviceCmd stopRxCmd = new DeviceCmdGeneric(DeviceCmd.DeviceCmdId.STOP_RX, this);
        // Both parameters must be present, because equals is called on them and a null value
        // throws NullPointerException. Only RX_RESULT with frame printing set to "true" logs to
        // the UI and skips the prompt wait.
        if (typeOfResult.equals("RX_RESULT") && printFrameReceived.equals("true")) {
            System.out.println(" *** RX_stop printFrameReceived --> " + printFrameReceived);
            // log command to UI without waiting for the prompt
            stopRxCmd.setLogToUI(true);
            stopRxCmd.setPrompt(false);
        } else {
            System.out.println(" *** RX_stop printFrameReceived --> " + printFrameReceived);
            // do not log command to UI
            stopRxCmd.setLogToUI(false);
        }

        // send command to the device
        RfDevice device = pluginItf.getDevice();
        device.sendCommand(stopRxCmd, this);
        // Puts the prompt flag back to waiting once the command has been handed to the device.
        stopRxCmd.setPrompt(true);
        LOGGER.trace(ConstantsDef.LOG_END);
    }

    /**
     * To return a new object of DtCmdStopRx
     *
     * @return DtCmdStopRx
     */
    @Override
    public ItfDtCmd newCopy() {

        // Returns a fresh instance with no parameters read yet, so initDtCmd must run before
        // setCmdResult.
        return new DtCmdStopRx();
    }

    /**
     * To build the result returned by the Data Treatment command. This function
     * will be called by the command executer after the append of the command
     * initiated by this Data Treatment command
     *
     * @param result result of the command returned by the device
     */
    @Override
    public void setCmdResult(DeviceCmdResult result) {
        LOGGER.trace(ConstantsDef.LOG_BEGIN);
        //get data stream to update
        DTDataStream ds = pluginItf.getDataStream("RX_RESULT");
        //If ds is null Error !!!
        if (ds == null) {
            sendError(ConstantsDef.CMD_ERROR_UNDEFINED);
        } else if (result.getResStatus() == DeviceCmdResult.ResultStatus.RESULT_COMPLETE) {
            // Update result in data stream RX_RESULT
            if (typeOfResult.equals("RX_RESULT")) {
                setDataStreamResult(result, Parameter.ParameterId.RX_NB_TOTAL, ds, "nbPacket");
                setDataStreamResult(result, Parameter.ParameterId.RX_LQI_LAST_FRAME, ds, "lqiLastFrame");
                setDataStreamResult(result, Parameter.ParameterId.RX_RSSI, ds, "rssi");
            }
            // Changes are confirmed even when Type_Of_Result is not RX_RESULT and no item was
            // written.
            ds.confirmItemChanges();
            setResult(ConstantsDef.CMD_RESULT_OK);
        } else {
            Parameter errorParam = result.getParam(Parameter.ParameterId.ERROR_CODE);
            if (errorParam == null) {
                errorCode = ConstantsDef.CMD_ERROR_UNDEFINED;
            } else {
                errorCode = errorParam.getString();
            }
            // Unique Handling case for nb packets RX = 0
            if ("RX_NO_FRAME_RECEIVED.".equals(errorCode)) {
                ds.setValue("nbPacket", "0");
                ds.confirmItemChanges();
                setResult(ConstantsDef.CMD_RESULT_OK);
            } else {
                sendError(errorCode);
            }
        }
        LOGGER.trace(ConstantsDef.LOG_END);
    }

    /**
     * An absent parameter leaves the item's previous value in the stream untouched.
     */
    private void setDataStreamResult(DeviceCmdResult result, Parameter.ParameterId paramId, DTDataStream ds, String dataItem) {
        Parameter data = result.getParam(paramId);
        if (data != null) {
            ds.setValue(dataItem, data.getString());
        }
    }
}
