/*
 * Builds an alarm event, encodes it as a framed byte packet and sends it over a TCP connection.
 * Setters fill optional fields, and getData turns them into a semicolon-separated key=value text
 * body in UTF-8. The body sits between an 8-byte start marker, 20 zero bytes, a length written
 * twice and a one-byte terminator. The send methods connect first, fill in a missing host name or
 * address from the socket's local address, and then write the packet.
 */
package com.zaldetra;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class PatrolEvent {

	private static final byte[] head = new byte[] {'<', 'S', 'T', 'A', 'R', 'T', '>', '>'};
	private static final byte tail = 0x01;
	
	private String message;
	/**
	 * The default of -1 makes getSeverity report "UNKNOWN" if setLevel is never called.
	 */
	private int level = -1;
	private String groupName;
	private String hostName;
	private String hostAddress;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getLevel() {
		return level;
	}
	/**
	 * @param level 0..5  0=OK 1=CRITICAL 2=MAJOR 3=MINOR 4=WARNING 5=INFO
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getHostAddress() {
		return hostAddress;
	}
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	
	private static String getSeverity(int level) {
		String[] severityArray = { "OK", "CRITICAL", "MAJOR", "MINOR", "WARNING", "INFO" };
		// Any level outside 0..5, such as -1 or 6, maps to "UNKNOWN" rather than failing.
		return ((0 <= level && level < severityArray.length) ? severityArray[level] : "UNKNOWN");
	}
	
	// escapes backslashes and single quotes for use inside quoted values
	private String translate(final String str) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again; it's becomes it\'s.
		return str.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public byte[] getData(){
		StringBuilder sb = new StringBuilder();
		sb.append("ALARM;");
		if (message != null){
			sb.append("msg='").append(translate(message)).append("';");
		}
		sb.append("severity=").append(getSeverity(level)).append(";");
		if (hostName != null){
			sb.append("mc_host='").append(translate(hostName)).append("';");
		}
		if (hostAddress != null){
			sb.append("mc_host_address='").append(translate(hostAddress)).append("';");
		}
		if (groupName != null){
			sb.append("pn_groups=['").append(translate(groupName)).append("'];");
		}
		sb.append("END");
		byte[] body = null;
		try {
			body = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// head 8byte, reserved 20byte, (count*2) 8byte, body count*sizeof(body[0]), tail 1byte
		int len = body.length + 1; // +1:tail 
		byte[] data = new byte[head.length + 8 + 20 + len];
		System.arraycopy(head, 0, data, 0, head.length);
		int pos = head.length;
		for (int i = 0; i < 20; i++){
			data[pos++] = 0;
		}
		// Big-endian length counting body plus tail, written twice.
		data[pos++] = (byte)((len >> 24) & 0xFF);
		data[pos++] = (byte)((len >> 16) & 0xFF);
		data[pos++] = (byte)((len >> 8) & 0xFF);
		data[pos++] = (byte)((len >> 0) & 0xFF);
		data[pos++] = (byte)((len >> 24) & 0xFF);
		data[pos++] = (byte)((len >> 16) & 0xFF);
		data[pos++] = (byte)((len >> 8) & 0xFF);
		data[pos++] = (byte)((len >> 0) & 0xFF);
		System.arraycopy(body, 0, data, pos, body.length);
		pos += body.length;
		data[pos] = tail;
		return data;
	}
	
	public void send(final String serverAddress, final int serverPort) throws UnknownHostException, IOException {
		Socket socket = new Socket(serverAddress, serverPort);
		// The local address is only known once connected, so the socket opens before getData runs.
		// The filled-in values stay on this object and are reused by later sends.
		if (getHostName() == null || getHostAddress() == null){
			InetAddress addr = socket.getLocalAddress(); 
			if (getHostName() == null){
				setHostName(addr.getHostName());
			}
			if (getHostAddress() == null){
				setHostAddress(addr.getHostAddress());
			}
		}
		try {
			socket.setTcpNoDelay(true);
			OutputStream os = socket.getOutputStream();
			os.write(getData());
			os.close();
		} finally {
			socket.close();
		}
	}
	
	public void send(final String serverAddress) throws UnknownHostException, IOException {
		// Port 1828 is the default used by both the one-argument and static overloads.
		send(serverAddress, 1828);
	}
	
	public static void send(String serverAddress, String message, int level)  throws UnknownHostException, IOException {
		PatrolEvent pe = new PatrolEvent();
		pe.setMessage(message);
		pe.setLevel(level);
		pe.send(serverAddress, 1828);
	}
	
}
