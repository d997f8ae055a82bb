package com.st.mtt.bletoolrfplugin.ble;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Response timer of the ACI command in progress: started when a command is sent, cancelled when
 * it is answered. On expiry it runs the action of the command that armed it (which then fails
 * with "No response"). A wait on the peer device (an indication, a free transmit buffer) restarts
 * it with the long timeout.
 */
public final class AciWatchdog {
	private static final Logger LOGGER = LogManager.getLogger(AciWatchdog.class.getName());

	public enum Timeout {
		DEFAULT_TIMEOUT(3000),
		LONG_TIMEOUT(30000);

		private final long delay;

		Timeout(long delay) {
			this.delay = delay;
		}

		public long getDelay() {
			return delay;
		}
	}

	private static final Timer TIMER = new Timer("AciWatchdog", true);
	private static TimerTask task;
	private static Runnable expiryAction;

	private AciWatchdog() {
	}

	/**
	 * Cancels the timer and gives the action of the next expiry (the command in progress).
	 */
	public static synchronized void arm(Runnable onExpiry) {
		cancel();
		expiryAction = onExpiry;
	}

	/**
	 * (Re)starts the timer for the command that armed it.
	 */
	public static synchronized void start(Timeout timeout) {
		cancel();
		final Runnable action = expiryAction;
		task = new TimerTask() {
			@Override
			public void run() {
				synchronized (AciWatchdog.class) {
					// a task cancelled while it was starting is no longer the current one
					if (task != this) {
						return;
					}
					task = null;
				}
				LOGGER.warn("No response within " + timeout.getDelay() + " ms");
				if (action != null) {
					action.run();
				}
			}
		};
		TIMER.schedule(task, timeout.getDelay());
	}

	public static synchronized void cancel() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
