package com.st.api;

import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton wrapper of the native programming engine ({@link IProgrammer}). getInstance() gives
 * null when the engine library cannot be loaded.
 */
public class Programmer {
	private static final Logger LOGGER = LogManager.getLogger(Programmer.class.getName());
	private static Programmer instance = null;
	private final IProgrammer engine;

	private Programmer(IProgrammer engine) {
		this.engine = engine;
	}

	public static synchronized Programmer getInstance() {
		if (instance == null) {
			try {
				instance = new Programmer(Native.load("programmer", IProgrammer.class));
			} catch (UnsatisfiedLinkError e) {
				LOGGER.error("Programming engine library not loaded: " + e.getMessage());
			}
		}
		return instance;
	}

	/**
	 * C char array to String, up to the first 0 byte; never null.
	 */
	public static String byteArrayToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int length = 0;
		while ((length < bytes.length) && (bytes[length] != 0)) {
			length++;
		}
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * Lists the external loaders of a folder; 1 means an error (or none found), otherwise the
	 * reference points to an IProgrammer.externalStorageInfo.
	 */
	public int getExternalLoaders(String path, PointerByReference externalStorageInfo) {
		return engine.getExternalLoaders(path, externalStorageInfo);
	}

	/**
	 * Loads the external loader of a file; gives its description, or null if it cannot be loaded.
	 */
	public IProgrammer.externalLoader setExternalLoader(String path) {
		LOGGER.info("Load external loader " + path);
		return engine.setExternalLoaderPath(path);
	}

	public void removeExternalLoader(String path) {
		LOGGER.info("Remove external loader " + path);
		engine.removeExternalLoader(path);
	}

	public String getExternalFlashType() {
		String type = engine.getExternalFlashType();
		return (type == null) ? "" : type;
	}

	/**
	 * Fills memory with an 8, 16 or 32-bit pattern; 1 means success.
	 */
	public int fillMemory(String startAddress, String size, String pattern, String format) {
		LOGGER.info("Fill memory " + startAddress + " " + size + " " + pattern + " " + format + "-bit");
		return engine.fillMemory(startAddress, size, pattern, format);
	}

	/**
	 * Reads size bytes at address; null when they cannot be read.
	 */
	public byte[] readMemory(int address, int size) {
		byte[] data = new byte[size];
		return (engine.readMemory(address, data, size) == 1) ? data : null;
	}

	public IProgrammer.peripheral_C InitOptionBytesInterface() {
		return engine.InitOptionBytesInterface();
	}

	/**
	 * Writes option bytes from "NAME=VALUE" pairs separated by blanks; 1 means success.
	 */
	public int WriteOptionBytes(String command) {
		LOGGER.info("Write option bytes " + command);
		return engine.WriteOptionBytes(command);
	}
}
