package com.st.Analytics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Usage analytics. The analytics service is not rebuilt: each request is recorded in the log and
 * nothing is sent.
 */
public class AnalyticsManager {
	private static final Logger LOGGER = LogManager.getLogger(AnalyticsManager.class.getName());

	public static void sendGuiRequest(String key, String value, boolean flag) {
		LOGGER.info("Analytics request " + key + " = " + value + " (" + flag + "), not sent");
	}

	public static void synchronizeAnalyticsWithUpdater() {
		LOGGER.info("Analytics synchronization with the updater, not sent");
	}
}
