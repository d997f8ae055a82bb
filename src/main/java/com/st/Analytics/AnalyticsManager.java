package com.st.Analytics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Usage analytics of the programmer GUI. The analytics service is not rebuilt: each request is
 * recorded in the log and nothing is sent.
 */
public class AnalyticsManager {

	private static final Logger LOGGER = LogManager.getLogger(AnalyticsManager.class.getName());

	/**
	 * Called after each connection check of the updater
	 */
	public static void synchronizeAnalyticsWithUpdater() {
		LOGGER.info("Analytics: synchronize with updater");
	}
}
