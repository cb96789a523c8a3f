/*
 * Round-trips bytes through ARCompressor and ARDecompressor, both in memory and through files. It
 * checks the fixed four-byte header and the plain length that the compressed output starts with. A
 * flipped final byte must be refused. Input that lacks the header, whole or cut to an offset and
 * length, must come back as it was.
 */
package com.zaldetra.arsys.arcompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DataFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ARCompressorTest {
	/**
	 * 71 bytes, which keeps the single-byte length check below valid.
	 */
	private static final byte[] PLAIN = "The quick brown fox jumps over the lazy dog. The quick brown fox again."
			.getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] compress(byte[] plain) {
		ARCompressor compressor = new ARCompressor();
		compressor.setInput(plain);
		return compressor.deflate();
	}

	private static byte[] decompress(byte[] compressed) throws DataFormatException {
		ARDecompressor decompressor = new ARDecompressor();
		decompressor.setInput(compressed);
		return decompressor.inflate();
	}

	@Test
	public void bytesComeBackWithHeaderAndLength() throws Exception {
		byte[] compressed = compress(PLAIN);
		// The plain length follows the header as a little-endian int; the byte cast and trailing
		// zeros hold only for inputs under 128 bytes.
		assertArrayEquals(new byte[] { 0x1F, (byte) 0x8C, 0x02, 0x00, (byte) PLAIN.length, 0, 0, 0 },
				java.util.Arrays.copyOf(compressed, 8));
		assertArrayEquals(PLAIN, decompress(compressed));
	}

	@Test
	public void fileComesBack() throws Exception {
		File plain = folder.newFile("plain.txt");
		File compressed = new File(folder.getRoot(), "plain.z");
		File copy = new File(folder.getRoot(), "copy.txt");
		Files.write(plain.toPath(), PLAIN);
		ARCompressor compressor = new ARCompressor();
		compressor.setInput(plain);
		// Both file methods return byte counts: deflate the size written to the compressed file,
		// inflate the size of the restored plain file.
		int len = compressor.deflate(compressed);
		assertEquals(len, compressed.length());
		ARDecompressor decompressor = new ARDecompressor();
		decompressor.setInput(compressed);
		assertEquals(PLAIN.length, decompressor.inflate(copy));
		assertArrayEquals(PLAIN, Files.readAllBytes(copy.toPath()));
	}

	@Test(expected = DataFormatException.class)
	public void changedChecksumIsRefused() throws Exception {
		byte[] compressed = compress(PLAIN);
		// Flipping one bit of the final byte must make inflate throw DataFormatException rather
		// than return altered data.
		compressed[compressed.length - 1] ^= 0x01;
		decompress(compressed);
	}

	@Test
	public void inputWithoutHeaderComesBackAsItWas() throws Exception {
		assertArrayEquals(PLAIN, decompress(PLAIN));
		ARDecompressor decompressor = new ARDecompressor();
		// Offset 4 and length 5 select the word quick, which has no header and so comes back as it
		// is.
		decompressor.setInput(PLAIN, 4, 5);
		assertArrayEquals("quick".getBytes(StandardCharsets.UTF_8), decompressor.inflate());
	}
}
