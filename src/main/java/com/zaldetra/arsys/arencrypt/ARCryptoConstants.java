package com.zaldetra.arsys.arencrypt;

/**
 * The data key algorithms, indexed by algorithm number - 1: 1 DES, 2 RC4 128-bit, 3 RC4 with the
 * largest key the JDK takes, 4 AES 128-bit and 5 AES 256-bit.
 */
public class ARCryptoConstants {
	public static final String[] ENC_ALGORITHM_STRS = { "DES", "ARCFOUR", "ARCFOUR", "AES", "AES" };
	public static final String[] ENC_XFORMS = { "DES/CBC/PKCS5Padding", "ARCFOUR", "ARCFOUR", "AES/CBC/PKCS5Padding",
			"AES/CBC/PKCS5Padding" };
	public static final int[] ENC_KEY_SIZES = { 56, 128, 1024, 128, 256 };

	public static final int JCE_PROVIDER_IDX = 0;
	public static final String[][] ENC_CIPHER_PROVIDERS = { { "SunJCE", "SunJCE", "SunJCE", "SunJCE", "SunJCE" } };

	/**
	 * The name of a second JCE provider whose RC4 engine must be initialised again between two passes;
	 * none is installed here.
	 */
	public static final int RSA_JSAFE_PROVIDER_IDX = 0;
	public static final String[] OTHER_PROVIDERS = { "OtherJCE" };
}
