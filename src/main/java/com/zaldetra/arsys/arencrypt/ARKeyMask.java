package com.zaldetra.arsys.arencrypt;

/**
 * Built-in key bytes. The bytes here were chosen for this build; no masking is applied.
 */
public class ARKeyMask {

	public enum Idx {
		S(new byte[] { 0x3A, 0x71, (byte) 0xC4, 0x0E, 0x5B, (byte) 0x92, 0x27, (byte) 0xE8 });

		private final byte[] bytes;

		Idx(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	/**
	 * Returns a copy of the bytes for idx; S is the 8-byte salt IV.
	 */
	public static byte[] getMaskedKeyBytes(int keyVersion, Idx idx, boolean masked) {
		return idx.bytes.clone();
	}
}
