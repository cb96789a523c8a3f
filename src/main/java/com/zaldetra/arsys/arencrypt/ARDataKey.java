package com.zaldetra.arsys.arencrypt;

/**
 * A data key: its algorithm number (see ARCryptoConstants), and the MAC key and salt IV that go
 * with it.
 */
public class ARDataKey extends AREncKeyBase {
	private int encAlgorithm;
	private byte[] macKey;
	private boolean macMasked;
	private byte[] saltIv;
	private boolean saltIvMasked;

	public int getEncAlgorithm() {
		return encAlgorithm;
	}

	/**
	 * A listed number also sets the algorithm name, transformation and key size.
	 */
	public void setEncAlgorithm(int encAlgorithm) {
		this.encAlgorithm = encAlgorithm;
		if (checkValidEncAlgorithm(encAlgorithm)) {
			setEncAlgorithmStr(ARCryptoConstants.ENC_ALGORITHM_STRS[encAlgorithm - 1]);
			setEncXForm(ARCryptoConstants.ENC_XFORMS[encAlgorithm - 1]);
			setKeySize(ARCryptoConstants.ENC_KEY_SIZES[encAlgorithm - 1]);
		}
	}

	public boolean checkValidEncAlgorithm(int encAlgorithm) {
		return encAlgorithm >= 1 && encAlgorithm <= ARCryptoConstants.ENC_XFORMS.length;
	}

	/**
	 * The AES algorithms, which MAC with HmacSHA1; the others MAC with HmacMD5.
	 */
	public boolean isFIPSAlg() {
		return encAlgorithm == 4 || encAlgorithm == 5;
	}

	/**
	 * The byte length of the MAC: 20 for HmacSHA1, 16 for HmacMD5.
	 */
	public int getEncBlockInfoSize() {
		return isFIPSAlg() ? 20 : 16;
	}

	public byte[] getMacKey() {
		return macKey;
	}

	public void setMacKey(byte[] macKey) {
		this.macKey = macKey;
	}

	public boolean isMacMasked() {
		return macMasked;
	}

	public void setMacMasked(boolean macMasked) {
		this.macMasked = macMasked;
	}

	public void setSaltIv(byte[] saltIv) {
		this.saltIv = saltIv;
	}

	public void setSaltIvMasked(boolean saltIvMasked) {
		this.saltIvMasked = saltIvMasked;
	}
}
