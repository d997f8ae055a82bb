/*
 * Exercises ServerAccessManage over HTTP against one local server shared by the whole class:
 * downloads with their MD5, a followed redirect, the codes for missing files, unreachable hosts
 * and unsupported schemes, and where the proxy settings come from. Each test starts from a fresh
 * updater.ini with the proxy type set to 0, and the class clears the UPDATER_PROXY_TYPE override
 * at the end so it does not reach later classes. use() is not called, so each test passes the
 * server URL itself.
 */
package com.st.updaterManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAccessManageTest {

	private static UpdateServerStandIn server;

	@BeforeAll
	static void startServer() throws Exception {
		server = new UpdateServerStandIn();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.close();
		System.clearProperty("UPDATER_PROXY_TYPE");
	}

	@BeforeEach
	void noProxy() throws Exception {
		UpdateServerStandIn.freshIni();
		FileManager.setUpdateIniParameter("Proxy", "Type", "0");
	}

	@Test
	void downloadsAFileWithItsMd5(@TempDir Path dir) throws Exception {
		ServerAccessManage access = new ServerAccessManage();
		// A completed download into the temp folder returns 10; no third argument is given.
		assertEquals(10, access.readHttpFile(server.url + "linux/updater.zip", dir.toString(), null));
		byte[] zip = Files.readAllBytes(server.root.resolve("linux/updater.zip"));
		// The MD5 kept from the last download must equal the lowercase hex MD5 of the served
		// file's bytes, the form Hex.encodeHexString gives.
		assertEquals(Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(zip)), access.getLastMD5());
		assertTrue(access.checkConnection(server.url, ServerAccessManage.USE_HEAD_REQUEST_METHOD));
	}

	@Test
	void redirectIsFollowedAndErrorsGiveTheirCodes(@TempDir Path dir) throws Exception {
		ServerAccessManage access = new ServerAccessManage();
		// http.server answers a folder without its "/" with 301
		assertNotNull(access.openHttpConnexion(server.url + "Config", ServerAccessManage.USE_GET_REQUEST_METHOD, 0));
		// Codes by failure: 1 when the server answers 404 for a missing file, 3 when nothing
		// listens on the host, 5 for an ftp URL.
		assertEquals(1, access.readHttpFile(server.url + "linux/missing.zip", dir.toString(), null));
		assertFalse(access.checkConnection(server.url + "missing/", ServerAccessManage.USE_HEAD_REQUEST_METHOD));
		assertEquals(3, access.readHttpFile("http://127.0.0.1:1/x.zip", dir.toString(), null));
		assertEquals(5, access.readHttpFile("ftp://127.0.0.1:1/x.zip", dir.toString(), null));
	}

	@Test
	void proxyTypeComesFromTheIniOrItsOverride() throws Exception {
		ServerAccessManage access = new ServerAccessManage();
		FileManager.setUpdateIniParameter("Proxy", "HttpName", "127.0.0.2");
		FileManager.setUpdateIniParameter("Proxy", "HttpPort", "3128");
		FileManager.setUpdateIniParameter("Proxy", "User", "me");
		String encrypted = FieldCrypt.encryptData("pass word");
		assertNotEquals("pass word", encrypted);
		FileManager.setUpdateIniParameter("Proxy", "Password", encrypted);
		// With type 0 from the ini, the proxy host, port, user and encrypted password stored there
		// are not applied, so http.proxyHost stays unset.
		assertTrue(access.checkConnection(server.url, ServerAccessManage.USE_HEAD_REQUEST_METHOD));
		assertNull(System.getProperty("http.proxyHost"));

		// The UPDATER_PROXY_TYPE system property overrides the ini type; with 2 the ini's proxy
		// fields are copied into the http.proxy properties, with the password decrypted.
		System.setProperty("UPDATER_PROXY_TYPE", "2");
		// 127.0.0.1 is not proxied by default, so the check still reaches the server
		assertTrue(access.checkConnection(server.url, ServerAccessManage.USE_HEAD_REQUEST_METHOD));
		assertEquals("127.0.0.2", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		assertEquals("pass word", System.getProperty("http.proxyPassword"));

		// Clearing the override brings back type 0 and the next check unsets http.proxyHost, so
		// the properties follow the type in force at each call.
		System.clearProperty("UPDATER_PROXY_TYPE");
		assertTrue(access.checkConnection(server.url, ServerAccessManage.USE_HEAD_REQUEST_METHOD));
		assertNull(System.getProperty("http.proxyHost"));
	}
}
