package com.zaldetra.arsys.utils;

import org.apache.log4j.Logger;

public class LogBytes {
	private static Logger logger = Logger.getLogger(LogBytes.class);

	/**
	 * Logs the label and the bytes in hex at debug level.
	 */
	public static void printByteArrayAsHex(byte[] bytes, String label) {
		StringBuilder sb = new StringBuilder(label).append(":");
		for (byte b : bytes) {
			sb.append(String.format(" %02X", b));
		}
		logger.debug(sb.toString());
	}
}
