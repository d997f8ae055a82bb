package com.st.mtt.bletoolrfplugin.dtcmd;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.AciResp;

import java.util.List;

/**
 * A command run as ACI commands sent one at a time to the device of its port.
 */
public interface ItfAciCmd {

	/**
	 * @return the ACI commands to send first, in order
	 */
	List<AciCmd> getAciCommands();

	/**
	 * Queues one more ACI command, sent once the ones before it are answered.
	 */
	void setAdditionnalCommand(AciCmd aciCmd);

	/**
	 * Hands over each packet of the ACI command in progress: the command itself as sent (decoded),
	 * then each event received while it is in progress.
	 *
	 * @return true while more events are awaited for originAciCmd, false once it is answered (the
	 *         next queued command is then sent, or the command ends)
	 */
	boolean sendACIResultToDTCmdObject(AciCmd originAciCmd, AciResp aciResp);
}
