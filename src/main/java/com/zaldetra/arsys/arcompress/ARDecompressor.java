/*
 * Reads the container written by ARCompressor. setInput checks the magic bytes, reads the stored
 * length from the header and feeds the rest to a raw Inflater. inflate then produces exactly that
 * many bytes and checks them against the CRC32 in the last four bytes. Input without a valid
 * header comes back from inflate unchanged. Each inflate clears the state afterwards.
 */
package com.zaldetra.arsys.arcompress;

import com.zaldetra.arsys.utils.ARFileHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * ARDecompressor decompresses compressed data.
 * @see Decompressable
 * @see Inflater
 */
public class ARDecompressor implements Decompressable
{	
	private int uncompressedLen;
	private static final int COMPRESSION_HEADER_SIZE = 8; //first 4bytes for [ 0x1f, 0x8c, 0x02, 0x00]; last 4bytes for [(org len) LSB MSB]
	private byte[] compressedBytes;
	private int offset, length;
	/**
	 * nowrap matches the raw deflate data that ARCompressor writes.
	 */
	private Inflater decompressor = new Inflater(true);            //true = nowrap
	private CRC32 checker = new CRC32();
	
	public ARDecompressor(){
		cleanDecompressor();
	}
	
	public void setInput(byte[] inBytes, int off, int len){
		if(inBytes == null || len == 0 ) {
			cleanDecompressor();
			return;
		}		
		// Input shorter than the header, input without the magic bytes, and a header whose length
		// field is zero all leave uncompressedLen at 0, which makes inflate return a copy of the
		// input as it is.
		if(len < COMPRESSION_HEADER_SIZE || (inBytes[off] != ARCompressor.ARZIP_MAGIC[0] || inBytes[off+1] != ARCompressor.ARZIP_MAGIC[1]))
			uncompressedLen = 0;
		else {
			// Little-endian: bytes 0x2C 0x01 0x00 0x00 give 300.
			uncompressedLen =  inBytes[off+4] & 0x000000FF;
 			uncompressedLen |= (inBytes[off+5] & 0x000000FF) << 8;
 			uncompressedLen |= (inBytes[off+6] & 0x000000FF) << 16;
 			uncompressedLen |= (inBytes[off+7] & 0x000000FF) << 24 ;				
		}
		compressedBytes = inBytes;
		offset = off;
		length = len;
		//put to decompressor
		if(uncompressedLen != 0)
			decompressor.setInput(inBytes, offset + COMPRESSION_HEADER_SIZE, len - COMPRESSION_HEADER_SIZE);
	}
	
	public void setInput(byte[] inBytes){
		setInput(inBytes, 0, inBytes.length);
	}
	
	public void setInput(File ifile) throws IOException{
		setInput(ARFileHandler.readBytesFromFile(ifile));
	}

	private void cleanDecompressor(){
		compressedBytes = null;
		offset = 0;
		length = 0;
		uncompressedLen = 0;
		checker.reset();
		//this step is required to reset leftover data
		decompressor.reset();		
	}
	
	public byte[] inflate() throws DataFormatException{
		// Returns null when no input is set, as after any completed inflate; inflate(File) treats
		// that as nothing to write.
		if(compressedBytes == null || compressedBytes.length == 0) return null;
		byte[] outBytes = null;
		if(uncompressedLen == 0) 
			outBytes = Arrays.copyOfRange(compressedBytes, offset, offset + length);
		else { 
			outBytes = new byte[uncompressedLen];
			decompressor.inflate(outBytes);
			checker.update(outBytes);
			long checksum = checker.getValue();
			// CRC32 checksum stored in the last 4 bytes
			int off = offset + length - 4;
			int embeddedChecksum =  compressedBytes[off++] & 0x000000FF;
			embeddedChecksum |=  (compressedBytes[off++] & 0x000000FF) << 8;
			embeddedChecksum |=  (compressedBytes[off++] & 0x000000FF) << 16;
			embeddedChecksum |=  (compressedBytes[off++] & 0x000000FF) << 24;
			// A CRC32 value fits in 32 bits, so the int cast keeps every bit of it for the
			// comparison.
			if(embeddedChecksum != (int) checksum)  {
				cleanDecompressor();
				throw new DataFormatException();
			}
		}
		// Clearing after success as well as after a checksum failure means each inflate consumes
		// its input; setInput must be called again before the next inflate.
		cleanDecompressor();
		return outBytes;
	}
	
	public int inflate(File ofile) throws DataFormatException, IOException{
		int outLen = 0;
		byte[] b = inflate();
		if(b != null && b.length > 0){
			outLen = b.length;
			ARFileHandler.writeBytesIntoFile(b, ofile);
		}
		return outLen;
	}
	
	public void end(){
		decompressor.end();
	}
	
}
