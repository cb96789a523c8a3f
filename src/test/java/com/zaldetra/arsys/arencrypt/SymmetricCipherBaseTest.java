/*
 * Exercises SymmetricCipherBase through a minimal subclass. Data keys are encrypted and decrypted
 * for each algorithm number, with and without base64. Changed ciphertext must be refused with
 * error 9004. Salting must be random and reversible, and plain text must be recovered from padded
 * buffers. Two malformed inputs must be rejected with their own error numbers.
 */
package com.zaldetra.arsys.arencrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SymmetricCipherBaseTest {
	private static final byte[] PLAIN = "Plain text that the data key encrypts.".getBytes(StandardCharsets.UTF_8);

	/**
	 * Stands for the library's caller.
	 */
	static class TestCipher extends SymmetricCipherBase {
		/**
		 * Passes the base64 flag through and false as the base class's second argument.
		 */
		TestCipher(boolean base64) {
			super(base64, false);
		}

		@Override
		protected boolean isDebugEnabled() {
			return false;
		}
	}

	/**
	 * Arrays.copyOf truncates the 32-character key text to keyLen, or pads it with zero bytes
	 * beyond 32, as for the 128-byte key. The IV is set only when ivLen is positive.
	 */
	private static ARDataKey dataKey(int algorithm, int keyLen, int ivLen) {
		ARDataKey key = new ARDataKey();
		key.setEncAlgorithm(algorithm);
		key.setEncType("Data");
		key.setKey(Arrays.copyOf("0123456789abcdefghijklmnopqrstuv".getBytes(StandardCharsets.US_ASCII), keyLen));
		if (ivLen > 0) {
			key.setIv(Arrays.copyOf("ivivivivIVIVIVIV".getBytes(StandardCharsets.US_ASCII), ivLen));
		}
		key.setMacKey("mac key bytes 16".getBytes(StandardCharsets.US_ASCII));
		return key;
	}

	@Test
	public void encryptThenDecryptGivesThePlainBytes() throws Exception {
		// Five algorithm numbers, each with its own key length and IV length (0 meaning no IV),
		// are run once without and once with base64.
		ARDataKey[] keys = { dataKey(1, 8, 8), dataKey(2, 16, 0), dataKey(3, 128, 0), dataKey(4, 16, 16),
				dataKey(5, 32, 16) };
		for (boolean base64 : new boolean[] { false, true }) {
			TestCipher cipher = new TestCipher(base64);
			for (ARDataKey key : keys) {
				byte[] encrypted = cipher.encryptData(key, PLAIN);
				assertFalse(Arrays.equals(PLAIN, encrypted));
				assertArrayEquals(PLAIN, cipher.decryptData(key, encrypted));
			}
		}
	}

	@Test
	public void changedByteIsRefusedWith9004() throws Exception {
		TestCipher cipher = new TestCipher(false);
		ARDataKey[] keys = { dataKey(1, 8, 8), dataKey(2, 16, 0), dataKey(4, 16, 16) };
		for (ARDataKey key : keys) {
			byte[] encrypted = cipher.encryptData(key, PLAIN);
			// Both the first and the last byte are changed in turn; each change alone must be
			// refused.
			for (int i : new int[] { 0, encrypted.length - 1 }) {
				byte[] changed = encrypted.clone();
				changed[i] ^= 0x01;
				try {
					cipher.decryptData(key, changed);
					fail("changed byte " + i + " was accepted");
				} catch (AREncryptionException e) {
					assertEquals(9004, e.getNumber());
				}
			}
		}
	}

	@Test
	public void saltThenUnsaltGivesTheBufferBack() throws Exception {
		TestCipher cipher = new TestCipher(false);
		byte[] salted = cipher.saltData(PLAIN);
		// Salting the same input twice gives different bytes, yet unsalting recovers the input.
		assertFalse(Arrays.equals(cipher.saltData(PLAIN), salted));
		assertArrayEquals(PLAIN, cipher.unsaltData(salted));
	}

	@Test
	public void plainTextComesBackWithAndWithoutLeadPadding() throws Exception {
		TestCipher cipher = new TestCipher(false);
		for (int padding : new int[] { 0, 5 }) {
			byte[] buffer = cipher.setUpActualEncryptBuffer(PLAIN, padding);
			// The buffer is the lead padding, the plain bytes and 4 more bytes: for padding 5, 5 +
			// 38 + 4 = 47.
			assertEquals(padding + PLAIN.length + 4, buffer.length);
			assertArrayEquals(PLAIN, cipher.getPlainText(buffer));
		}
	}

	@Test
	public void wrongBufferSizesAreRefused() {
		TestCipher cipher = new TestCipher(false);
		try {
			// An 8-byte buffer that getPlainText cannot accept must raise error 9014 rather than
			// return bytes.
			cipher.getPlainText(new byte[] { 1, 2, 3, 4, 100, 0, 0, 0 });
			fail();
		} catch (AREncryptionException e) {
			assertEquals(9014, e.getNumber());
		}
		try {
			cipher.unsaltData(null);
			fail();
		} catch (AREncryptionException e) {
			assertEquals(9015, e.getNumber());
		}
	}
}
