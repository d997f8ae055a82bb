package com.st.updaterManager;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encrypts the proxy password that the settings window stores in updater.ini, and decrypts it
 * for {@link ServerAccessManage}. AES with a key of the updater, the result in Base64. A
 * password that was written in plain text (empty, or not a whole number of AES blocks once
 * decoded) is given back as it is.
 */
public class FieldCrypt {

	private static final Logger LOGGER = LogManager.getLogger(FieldCrypt.class.getName());

	private static final String ALGORITHM = "AES";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final int BLOCK_SIZE = 16;

	private static final byte[] KEY = "updater.ini-pass".getBytes(StandardCharsets.US_ASCII);

	/**
	 * @param data plain text
	 * @return the encrypted text in Base64, "" for an empty text
	 */
	public static String encryptData(String data) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		if (data == null || data.isEmpty()) {
			return "";
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		return Base64.encodeBase64String(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @param data text made by {@link #encryptData(String)}, or a plain password
	 * @return the plain text
	 */
	public static String decryptData(String data) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] encrypted = Base64.decodeBase64(data);
		if (encrypted.length == 0 || encrypted.length % BLOCK_SIZE != 0) {
			LOGGER.debug("Password is not encrypted");
			return data;
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	}
}
