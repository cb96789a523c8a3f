/*
 * Reads a whole file into bytes, or writes bytes to a file, either a whole array or the content
 * part of an ARByteArrayBuffer; both writes replace an existing file.
 */
package com.zaldetra.arsys.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ARFileHandler {

	public static byte[] readBytesFromFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Writes the buffer's first getContentLen() bytes.
	 */
	public static void writeBytesIntoFile(ARByteArrayBuffer buf, File file) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			// Bytes after the content length are not written.
			os.write(buf.getBuffer(), 0, buf.getContentLen());
		} finally {
			os.close();
		}
	}

	public static void writeBytesIntoFile(byte[] bytes, File file) throws IOException {
		Files.write(file.toPath(), bytes);
	}
}
