package com.st.updaterManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class UtilityTest {

	@Test
	void updaterVersionsCompareByComponent() {
		assertTrue(Utility.convertVersionToInt("2.0.0") > Utility.convertVersionToInt("1.1.0"));
		assertTrue(Utility.convertVersionToInt("1.0.9") < Utility.convertVersionToInt("2.0.0"));
		assertTrue(Utility.convertVersionToInt("1.10.0") > Utility.convertVersionToInt("1.9.9"));
		assertEquals(Utility.convertVersionToInt("1.2"), Utility.convertVersionToInt("1.2.0"));
		assertEquals(0, Utility.convertVersionToInt(""));
	}

	@Test
	void startWritesIniDefaultsAndTheProdFlagChoosesTheServer() throws Exception {
		UpdateServerStandIn.freshIni();
		Utility.SERVER_URL = "http://127.0.0.1:1/test/";
		Utility.PROD_SERVER_URL = "http://127.0.0.1:1/prod/";
		HashMap<String, String> proxy = FileManager.getProxyParameter();
		assertEquals("1", proxy.get("Type"));
		assertEquals("", proxy.get("HttpName"));
		assertEquals("80", proxy.get("HttpPort"));
		assertEquals("", proxy.get("Password"));
		assertEquals("1", FileManager.getUpdateIniParameter("Windows", "ShowAgain"));
		assertEquals("1.0.0", FileManager.getUpdateIniParameter("Updater", "UpdaterVersion"));
		assertEquals("2.0.0", FileManager.getUpdateIniParameter("Programmer", "SoftVersion"));
		assertEquals("", FileManager.getUpdateIniParameter("Server", "NoSuchKey"));
		assertEquals(Utility.PROD_SERVER_URL, Utility.getUrlServer());
		FileManager.setUpdateIniParameter("Server", "Prod", "0");
		assertEquals(Utility.SERVER_URL, Utility.getUrlServer());
		FileManager.setUpdateIniParameter("Server", "Prod", "");
		assertEquals(Utility.SERVER_URL, Utility.getUrlServer());
	}
}
