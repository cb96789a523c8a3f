/*
 * Stand-in for the monitoring event server that PatrolEvent sends alarm events to; the real
 * server can't be had here. It listens on the loopback address, reads the one frame of each
 * connection as PatrolEvent.getData() writes it and prints the event's fields.
 *
 * Run: java stubs/EventServer.java [port]   (1828 when no port is given)
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EventServer {

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 1828;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Event server stand-in listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			try {
				readFrame(new DataInputStream(socket.getInputStream()), socket.getRemoteSocketAddress().toString());
			} catch (EOFException e) {
				System.out.println("Frame from " + socket.getRemoteSocketAddress() + " ended early");
			} finally {
				socket.close();
			}
		}
	}

	/**
	 * Frame: "<START>>", 20 reserved bytes, the length of body and tail written twice (big-endian),
	 * the UTF-8 body, the tail byte 0x01.
	 */
	private static void readFrame(DataInputStream in, String from) throws IOException {
		byte[] head = new byte[8];
		in.readFully(head);
		if (!new String(head, StandardCharsets.ISO_8859_1).equals("<START>>")) {
			System.out.println("Not an event frame from " + from + ": it starts with "
					+ new String(head, StandardCharsets.ISO_8859_1));
			return;
		}
		in.skipNBytes(20);
		int len = in.readInt();
		int len2 = in.readInt();
		if (len != len2 || len < 1) {
			System.out.println("Bad frame from " + from + ": lengths " + len + " and " + len2);
			return;
		}
		byte[] rest = new byte[len];
		in.readFully(rest);
		if (rest[len - 1] != 0x01) {
			System.out.println("Bad frame from " + from + ": no tail byte");
			return;
		}
		String body = new String(rest, 0, len - 1, StandardCharsets.UTF_8);
		System.out.println("Event from " + from);
		printFields(body);
	}

	/**
	 * Body: ALARM;name=value;...;END, where a value is 'quoted' (with \' and \\ escaped),
	 * ['quoted'] or bare.
	 */
	private static void printFields(String body) {
		int pos = body.startsWith("ALARM;") ? 6 : 0;
		while (pos < body.length() && !body.startsWith("END", pos)) {
			int eq = body.indexOf('=', pos);
			if (eq < 0) {
				break;
			}
			String name = body.substring(pos, eq);
			pos = eq + 1;
			boolean list = body.startsWith("[", pos);
			if (list) {
				pos++;
			}
			StringBuilder value = new StringBuilder();
			if (body.startsWith("'", pos)) {
				pos++;
				while (pos < body.length() && body.charAt(pos) != '\'') {
					if (body.charAt(pos) == '\\' && pos + 1 < body.length()) {
						pos++;
					}
					value.append(body.charAt(pos++));
				}
				pos++;
			} else {
				while (pos < body.length() && body.charAt(pos) != ';') {
					value.append(body.charAt(pos++));
				}
			}
			if (list) {
				pos++;
			}
			pos++; // ';'
			System.out.println("  " + name + ": " + value);
		}
	}
}
