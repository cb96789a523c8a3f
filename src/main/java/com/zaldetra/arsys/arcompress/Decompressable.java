/*
 * Declares a decompressor: input is set as a byte range, a whole array or a file, inflate writes
 * to a new array or a file, and end closes it.
 */
package com.zaldetra.arsys.arcompress;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

public interface Decompressable {

	public void setInput(byte[] inBytes, int off, int len);

	public void setInput(byte[] inBytes);

	public void setInput(File ifile) throws IOException;

	public byte[] inflate() throws DataFormatException;

	public int inflate(File ofile) throws DataFormatException, IOException;

	public void end();
}
