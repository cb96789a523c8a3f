package com.zaldetra.arsys.arencrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public abstract class EvpEncryptionBase {

	/**
	 * Runs the initialised cipher over the data in one step.
	 */
	protected byte[] evpEncryptDecrypt(Cipher cipher, byte[] data) throws AREncryptionException {
		try {
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new AREncryptionException(e, 9004);
		}
	}
}
