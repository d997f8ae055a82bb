/*
 * Defines the contract for a stepwise action on a peer. takeOver starts the action, then each
 * incoming ACI response goes to nextAction. The returned ActionStatus tells the caller whether to
 * wait, send another command, or stop.
 */
package com.st.mtt.bletoolrfplugin.peerdevice;

import com.st.mtt.bletoolaciprotocol.AciResp;

public interface PeerDeviceActionItf {
	public enum Status {
		SERVICES_IDENTIFIED,
		PEER_DISCONNECTION,
		CMD_STATUS_ERROR,
		WAIT_MORE_EVENT,
		ACTION_COMPLETED,
		SEND_NEXT_CMD
	}

	/**
	 * Pairs a Status with a text result; both are mutable, so an action can return one instance on
	 * every call.
	 */
	public class ActionStatus {
		private Status status;
		private String value;

		public ActionStatus(String value, Status resultStatus) {
			this.value = value;
			setStatus(resultStatus);
		}

		public String getResultValue() {
			return value;
		}

		public void setResultValue(String value) {
			this.value = value;
		}

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}
	}


	void takeOver();

	ActionStatus nextAction(AciResp latestEvent);
}
