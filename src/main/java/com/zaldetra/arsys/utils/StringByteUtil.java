/*
 * Byte array helpers: copy a prefix or a range, join arrays in order, and fill new arrays from one
 * shared SecureRandom.
 */
package com.zaldetra.arsys.utils;

import java.security.SecureRandom;
import java.util.Arrays;

public class StringByteUtil {
	private static SecureRandom random = new SecureRandom();

	/**
	 * Returns the first newLen bytes of src.
	 */
	public static byte[] resizeByteArray(byte[] src, int newLen) {
		// A newLen past the end pads the copy with zero bytes.
		return Arrays.copyOf(src, newLen);
	}

	public static byte[] concatenateByteArrays(byte[]... arrays) {
		int len = 0;
		for (byte[] array : arrays) {
			len += array.length;
		}
		byte[] rst = new byte[len];
		int pos = 0;
		// Arrays of 2 and 3 bytes give 5 bytes, with the second one starting at offset 2.
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, rst, pos, array.length);
			pos += array.length;
		}
		return rst;
	}

	public static byte[] getByteArrays(byte[] src, int offset, int length) {
		// Copies bytes offset through offset + length - 1.
		return Arrays.copyOfRange(src, offset, offset + length);
	}

	public static byte[] generateRandomBytes(int len) {
		byte[] rst = new byte[len];
		random.nextBytes(rst);
		return rst;
	}
}
