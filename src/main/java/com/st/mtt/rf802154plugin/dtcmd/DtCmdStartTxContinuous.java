package com.st.mtt.rf802154plugin.dtcmd;

import com.st.mtt.rfcommonplugin.DeviceCmd;
import com.st.mtt.rfcommonplugin.ItfDtCmd;

/**
 * Class managing the Start Tx continuous Datatreatment command: the same sequence as the
 * continuous wave (channel, power, start), started with the continuous modulated transmission.
 */
public class DtCmdStartTxContinuous extends DtCmdStartTxContinuousWave {

	public DtCmdStartTxContinuous() {
		startCmdId = DeviceCmd.DeviceCmdId.START_TX_CONTINUOUS;
	}

	@Override
	public ItfDtCmd newCopy() {
		return new DtCmdStartTxContinuous();
	}
}
