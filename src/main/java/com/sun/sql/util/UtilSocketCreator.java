package com.sun.sql.util;

import java.io.IOException;
import java.net.Socket;

/*
 * Opens the TCP socket to a server.
 */

public class UtilSocketCreator {

	// Opens a socket to host:port
	public static Socket getSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	// Opens a socket to the first server of a comma-separated host:port list that accepts,
	// and puts its host and port in warnings[0] and warnings[1]
	public static Socket getSocket(String alternateServers, String[] warnings) throws IOException {
		IOException failure = null;
		for (String server : alternateServers.split(",")) {
			int colon = server.lastIndexOf(':');
			String host = server.substring(0, colon).trim();
			String port = server.substring(colon + 1).trim();
			try {
				Socket socket = getSocket(host, Integer.parseInt(port));
				warnings[0] = host;
				warnings[1] = port;
				return socket;
			} catch (IOException e) {
				failure = e;
			}
		}
		throw failure;
	}
}
