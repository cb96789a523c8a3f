/*
 * Checked exception carrying an encryption error number, with the message "Encryption error N" and
 * an optional cause.
 */
package com.zaldetra.arsys.arencrypt;

/**
 * An encryption failure with its error number.
 */
public class AREncryptionException extends Exception {
	private static final long serialVersionUID = 1L;
	private int number;

	public AREncryptionException(Throwable cause, int number) {
		super("Encryption error " + number, cause);
		this.number = number;
	}

	public AREncryptionException(int number) {
		// Same message, with no cause.
		this(null, number);
	}

	public int getNumber() {
		return number;
	}
}
