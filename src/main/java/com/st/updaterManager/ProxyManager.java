package com.st.updaterManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Proxy type chosen outside updater.ini. {@link ServerAccessManage} uses the ini [Proxy] Type
 * unless {@link #proxyType()} gives a value: "0" no proxy, "1" system proxy, "2" manual proxy.
 * Like the download buffer size, the value is read from the environment variable
 * {@code UPDATER_PROXY_TYPE}, else from the system property of the same name.
 */
public class ProxyManager {

	private static final Logger LOGGER = LogManager.getLogger(ProxyManager.class.getName());

	private static final String PROXY_TYPE_SETTING = "UPDATER_PROXY_TYPE";

	/**
	 * @return the proxy type that overrides the ini, or "" to use the ini
	 */
	public static String proxyType() {
		String type = System.getenv(PROXY_TYPE_SETTING);
		if (type == null) {
			type = System.getProperty(PROXY_TYPE_SETTING, "");
		}
		if (!type.isEmpty()) {
			LOGGER.info("Proxy type set by " + PROXY_TYPE_SETTING + ": " + type);
		}
		return type.trim();
	}
}
