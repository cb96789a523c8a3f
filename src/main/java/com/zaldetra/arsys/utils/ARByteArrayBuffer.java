package com.zaldetra.arsys.utils;

import java.util.Arrays;

/**
 * A byte buffer whose content is its first contentLen bytes.
 */
public class ARByteArrayBuffer {
	private byte[] buffer;
	private int contentLen;

	public ARByteArrayBuffer() {
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public int getContentLen() {
		return contentLen;
	}

	public void setContentLen(int contentLen) {
		this.contentLen = contentLen;
	}

	/**
	 * Cuts the buffer to its content length.
	 */
	public void trimByteArray() {
		buffer = Arrays.copyOf(buffer, contentLen);
	}
}
