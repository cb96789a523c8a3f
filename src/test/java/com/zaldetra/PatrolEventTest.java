/*
 * Checks the frame that PatrolEvent builds and the alarm body inside it. The first test sends one
 * event to a loopback server socket and reads bytes until the sender closes. It then checks the
 * marker, reserved bytes, repeated length, tail byte and body, and that the host fields came from
 * the socket's local end. The second test builds frames with getData alone to check severity names
 * and quote escaping.
 */
package com.zaldetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class PatrolEventTest {

	/**
	 * Skips the 36-byte header (8-byte marker, 20 reserved bytes, two 4-byte lengths) and drops
	 * the single tail byte.
	 */
	private static String body(byte[] frame) {
		return new String(frame, 36, frame.length - 37, StandardCharsets.UTF_8);
	}

	@Test
	public void sendWritesOneFrameAndFillsTheHostFromTheLocalEnd() throws Exception {
		// Port 0 picks a free port. With a backlog of 1, send can connect and write before accept
		// is called on this thread.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		PatrolEvent event = new PatrolEvent();
		event.setMessage("Disk full");
		event.setLevel(2);
		event.setGroupName("Servers");
		event.send("127.0.0.1", server.getLocalPort());
		Socket socket = server.accept();
		byte[] frame = new DataInputStream(socket.getInputStream()).readAllBytes();
		socket.close();
		server.close();

		assertArrayEquals("<START>>".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(frame, 8));
		assertArrayEquals(new byte[20], Arrays.copyOfRange(frame, 8, 28));
		int len = frame.length - 36;
		// Only the low byte of each big-endian length is compared, so this holds while body plus
		// tail stay under 256 bytes.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) len, 0, 0, 0, (byte) len }, Arrays.copyOfRange(frame, 28, 36));
		assertEquals(0x01, frame[frame.length - 1]);
		assertEquals("127.0.0.1", event.getHostAddress());
		assertEquals("ALARM;msg='Disk full';severity=MAJOR;mc_host='" + event.getHostName()
				+ "';mc_host_address='127.0.0.1';pn_groups=['Servers'];END", body(frame));
	}

	@Test
	public void severityNamesAndEscapes() {
		// Indexed by level + 1, so out-of-range levels -1 and 6 both give UNKNOWN, and level 2
		// gives MAJOR.
		String[] names = { "UNKNOWN", "OK", "CRITICAL", "MAJOR", "MINOR", "WARNING", "INFO", "UNKNOWN" };
		for (int level = -1; level <= 6; level++) {
			PatrolEvent event = new PatrolEvent();
			event.setLevel(level);
			assertEquals("ALARM;severity=" + names[level + 1] + ";END", body(event.getData()));
		}
		PatrolEvent event = new PatrolEvent();
		// An apostrophe and a backslash are each escaped with a backslash, and fields that were
		// never set are left out of the body.
		event.setMessage("it's C:\\temp");
		assertEquals("ALARM;msg='it\\'s C:\\\\temp';severity=UNKNOWN;END", body(event.getData()));
	}
}
