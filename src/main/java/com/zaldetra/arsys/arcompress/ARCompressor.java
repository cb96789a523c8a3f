/*
 * Wraps a raw deflate stream of a byte array, or of a file's bytes, in a small container. The
 * container is an 8-byte header (two magic bytes, a format version, a zero byte and the input
 * length as 32-bit little-endian), then the compressed data, then the input's CRC32 as four
 * little-endian bytes. setInput records the length and checksum and hands the bytes to the
 * Deflater. A following deflate call then builds the whole container in one pass and ends the
 * Deflater.
 */
package com.zaldetra.arsys.arcompress;

import com.zaldetra.arsys.utils.ARByteArrayBuffer;
import com.zaldetra.arsys.utils.ARFileHandler;
import com.zaldetra.arsys.utils.StringByteUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * ARCompressor compresses plain text using zlib "deflate" algorithm
 */
public class ARCompressor implements Compressable 
{ 	
    public final static int COMPRESSION_HEADER_SIZE = 8; //first 4bytes for [ 0x1f, 0x8c,0x02, 0x00]; last 4bytes for [(org len) LSB MSB]
	
	protected final static byte[] ARZIP_MAGIC = new byte[] 
	{ 
	   (byte) 0x1F,
	   (byte) 0x8C
	};	
		
	protected final static int CURRENT_FORMAT_VERSION = 2; 
	private static final int DEFAULT_PACKING_LEVEL = 6;
	/**
	 * Created with nowrap, so the Deflater writes raw deflate data with no zlib header or Adler-32
	 * trailer; this class writes its own header and CRC32 around it instead.
	 */
	private Deflater compressor = new Deflater(DEFAULT_PACKING_LEVEL,true);            //true = nowrap
	private int uncompressedLen;
	private long checksum;
	
	/**
	 * Constructor
	 */
	public ARCompressor(){		
		cleanCompressor();
	}
		
	public void setInput(byte[] ibytes){
		// Null or empty input leaves the length at zero, which makes every deflate variant return
		// an empty result.
		if(ibytes == null || ibytes.length==0){
			cleanCompressor();
			return;
		}
		uncompressedLen = ibytes.length;
		compressor.setInput(ibytes);
		// finish marks the input as complete, so a single deflate call can emit the whole stream
		// including its final block.
		compressor.finish();			
		CRC32 check = new CRC32();
		check.update(ibytes);
		checksum = check.getValue();
	}
	
	public void setInput(File ifile) throws IOException{
		setInput(ARFileHandler.readBytesFromFile(ifile));
	}
	
	private void cleanCompressor(){
		uncompressedLen = 0;
		checksum = 0;		
		compressor.reset();
	}
	
	/**
	 * Deflate input data to the ARByteArrayBuffer
	 * @param buf the object to receive the compressed data
	 * @return size of the data compressed 
	 */
	public int deflate(ARByteArrayBuffer buf)
	{
		// With no input the Deflater is ended and buf is left untouched.
		if(uncompressedLen == 0) {
			end();
			return 0;
		}
		int outputLen = 0;
		int outBytesLen = getCompressLenEstimation();
		byte[] outBytes = new byte[outBytesLen];		
		outBytes[0] = ARZIP_MAGIC[0];
		outBytes[1] = ARZIP_MAGIC[1];
		outBytes[2] = CURRENT_FORMAT_VERSION;
		outBytes[3] = 0;
		// Length is stored least significant byte first; 300 input bytes are written as 0x2C,
		// 0x01, 0x00, 0x00.
		outBytes[4] = (byte) (uncompressedLen & 0xFF);
 	    outBytes[5] = (byte) ((uncompressedLen >> 8) & 0xFF);
	    outBytes[6] = (byte) ((uncompressedLen >> 16) & 0xFF);
	    outBytes[7] = (byte) ((uncompressedLen >> 24) & 0xFF);
	    outputLen = COMPRESSION_HEADER_SIZE;
	    // Compressed bytes go straight after the header in one call, limited to the space the
	    // estimate leaves.
	    outputLen += compressor.deflate(outBytes, outputLen, outBytes.length - outputLen);
		//CRC32 checksum
		outBytes[outputLen++] = (byte) (checksum & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 8) & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 16) & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 24) & 0xFF);
		// Zeroing the length here means a repeated deflate call returns an empty result instead of
		// compressing again.
		cleanCompressor();
		compressor.setInput(new byte[0]);
		compressor.end();		
		// save to buf
		buf.setContentLen(outputLen);
		buf.setBuffer(outBytes);	
		outBytes = null;
		// The array was sized by the estimate, so it is trimmed only when fewer bytes were
		// written.
		if(outputLen < outBytesLen)
			buf.trimByteArray();	 
		return outputLen;
	}
		
	public byte[] deflate()
	{
		if(uncompressedLen == 0) {
			end();
			return new byte[0];
		}
		int outputLen = 0;
		byte[] outBytes = new byte[getCompressLenEstimation()];		
		outBytes[0] = ARZIP_MAGIC[0];
		outBytes[1] = ARZIP_MAGIC[1];
		outBytes[2] = CURRENT_FORMAT_VERSION;
		outBytes[3] = 0;
		outBytes[4] = (byte) (uncompressedLen & 0xFF);
 	    outBytes[5] = (byte) ((uncompressedLen >> 8) & 0xFF);
	    outBytes[6] = (byte) ((uncompressedLen >> 16) & 0xFF);
	    outBytes[7] = (byte) ((uncompressedLen >> 24) & 0xFF);
	    outputLen = COMPRESSION_HEADER_SIZE;
	    outputLen += compressor.deflate(outBytes, outputLen, outBytes.length - outputLen);
		//CRC32 checksum
		outBytes[outputLen++] = (byte) (checksum & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 8) & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 16) & 0xFF);
		outBytes[outputLen++] = (byte) ((checksum >> 24) & 0xFF);
		cleanCompressor();
		compressor.setInput(new byte[0]);
		compressor.end();
		byte[] returnBytes;
		// Copies to an exact-length array only when the estimate overshot.
		if(outputLen < outBytes.length)
			returnBytes = StringByteUtil.resizeByteArray(outBytes, outputLen);
		else 
			returnBytes = outBytes;
		return returnBytes;		
	}
	
	public int deflate(File oFile) throws IOException
	{
		ARByteArrayBuffer buf = new ARByteArrayBuffer();
		int len = deflate(buf);
		// The file is not written when there was no input.
		if (len > 0)
			ARFileHandler.writeBytesIntoFile(buf,oFile);
		return len;
	}
	
	public void end()
	{
		compressor.end();
	}	
		
	private int getCompressLenEstimation()
	{
		// Header plus input length, plus one percent and 12 bytes of slack; for 1000 input bytes
		// this is 1008 + 10 + 12 = 1030.
		int inputLen = uncompressedLen + COMPRESSION_HEADER_SIZE;
		return inputLen + inputLen/100 + 12;
	}
	
}
