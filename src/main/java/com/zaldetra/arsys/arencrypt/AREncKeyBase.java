package com.zaldetra.arsys.arencrypt;

/**
 * Describes a key and how an engine uses it: encMode 1 encrypts and 2 decrypts (as
 * Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE).
 */
public class AREncKeyBase {
	private int encMode;
	private String encType;
	private String encAlgorithmStr;
	private String encXForm;
	private byte[] key;
	private int keySize;
	private byte[] iv;
	/**
	 * The JCE provider name; null for the default provider.
	 */
	String provider;

	public int getEncMode() {
		return encMode;
	}

	public void setEncMode(int encMode) {
		this.encMode = encMode;
	}

	public String getEncType() {
		return encType;
	}

	public void setEncType(String encType) {
		this.encType = encType;
	}

	public String getEncAlgorithmStr() {
		return encAlgorithmStr;
	}

	public void setEncAlgorithmStr(String encAlgorithmStr) {
		this.encAlgorithmStr = encAlgorithmStr;
	}

	public String getEncXForm() {
		return encXForm;
	}

	public void setEncXForm(String encXForm) {
		this.encXForm = encXForm;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
