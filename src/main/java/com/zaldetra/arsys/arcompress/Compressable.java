/*
 * Declares a compressor: input is set as bytes or as a file, deflate writes to a buffer, a new
 * array or a file, and end closes it.
 */
package com.zaldetra.arsys.arcompress;

import com.zaldetra.arsys.utils.ARByteArrayBuffer;

import java.io.File;
import java.io.IOException;

public interface Compressable {

	public void setInput(byte[] ibytes);

	public void setInput(File ifile) throws IOException;

	public int deflate(ARByteArrayBuffer buf);

	public byte[] deflate();

	public int deflate(File oFile) throws IOException;

	public void end();
}
