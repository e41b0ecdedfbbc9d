/*
 * A local HTTP server (127.0.0.1, a free port) that the media player plays SHOUTcast stations
 * through: a request for "/url=<encoded station url>" fetches the station with ICY metadata
 * switched on and answers with the plain audio, while the stream title changes go to the
 * listener. One client at a time; a new request ends the previous relay.
 */
package com.pelvazo.common.radio.shoutcast.httpserver;

import com.pelvazo.common.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

public class ShoutCastHttpServer {
	private static final String PATH_PREFIX = "/url=";

	private final ShoutCastEntity.OnStreamChangedListener mListener;
	/**
	 * Null when the port could not be opened; no accept thread starts then, and getPort reports
	 * -1.
	 */
	private final ServerSocket mServerSocket;
	private volatile boolean mStopped;
	/**
	 * Guarded by this; the newest player connection, closed when another connects or on stop.
	 */
	private Socket mClient;

	public ShoutCastHttpServer(ShoutCastEntity.OnStreamChangedListener listener) {
		mListener = listener;
		ServerSocket socket = null;
		try {
			// Port 0 lets the system choose a free port, backlog 1 fits the one-client design, and
			// binding to loopback accepts only connections from this device.
			socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			Log.e("ShoutCastHttpServer: cannot open a local port", e);
		}
		mServerSocket = socket;
		if (socket != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					acceptLoop();
				}
			}, "ShoutCastHttpServer");
			// A daemon thread does not keep the process alive while it blocks in accept.
			t.setDaemon(true);
			t.start();
		}
	}

	/** The local port, or -1 when the server could not start. */
	public int getPort() {
		return mServerSocket == null ? -1 : mServerSocket.getLocalPort();
	}

	public void stop() {
		mStopped = true;
		// Closing the socket makes the blocked accept throw; with mStopped already set, the loop
		// returns without logging.
		closeQuietly(mServerSocket);
		synchronized (this) {
			closeQuietly(mClient);
		}
	}

	private void acceptLoop() {
		while (!mStopped) {
			try {
				final Socket client = mServerSocket.accept();
				synchronized (this) {
					// Closing the previous client makes that relay's next write fail, which ends
					// it through its catch and finally.
					closeQuietly(mClient);
					mClient = client;
				}
				new Thread(new Runnable() {
					public void run() {
						relay(client);
					}
				}, "ShoutCastRelay").start();
			} catch (IOException e) {
				if (!mStopped) {
					Log.e("ShoutCastHttpServer: accept failed", e);
				}
				return;
			}
		}
	}

	private void relay(Socket client) {
		Socket upstream = null;
		try {
			InputStream request = client.getInputStream();
			String requestLine = readLine(request);
			// Skips headers up to the blank line; readLine also returns an empty string at end of
			// stream, so the loop ends if the player disconnects.
			while (readLine(request).length() > 0) {
				// the player's headers are not needed
			}
			String[] parts = requestLine.split(" ");
			if (parts.length < 2 || !parts[1].startsWith(PATH_PREFIX)) {
				respond(client.getOutputStream(), "404 Not Found");
				return;
			}
			URL station = new URL(URLDecoder.decode(parts[1].substring(PATH_PREFIX.length()), "UTF-8"));
			upstream = new Socket(station.getHost(), station.getPort() < 0 ? 80 : station.getPort());
			String path = station.getFile().length() == 0 ? "/" : station.getFile();
			OutputStream up = upstream.getOutputStream();
			// Icy-MetaData: 1 asks the station to interleave metadata blocks; HTTP/1.0 with
			// Connection: close means the body simply runs until the station closes.
			up.write(("GET " + path + " HTTP/1.0\r\nHost: " + station.getHost() + "\r\nIcy-MetaData: 1\r\n"
					+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
			up.flush();

			InputStream in = new BufferedInputStream(upstream.getInputStream());
			String status = readLine(in);
			int metaInt = 0;
			String contentType = "audio/mpeg";
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					String name = h.substring(0, colon).trim().toLowerCase();
					String value = h.substring(colon + 1).trim();
					if (name.equals("icy-metaint")) {
						// The audio byte count between metadata blocks; left at 0 when absent so
						// ShoutCastEntity passes the audio unchanged. A non-numeric value throws
						// and ends the relay.
						metaInt = Integer.parseInt(value);
					} else if (name.equals("content-type")) {
						contentType = value;
					}
				}
			}
			OutputStream out = client.getOutputStream();
			// The substring test accepts both "HTTP/1.0 200 OK" and a SHOUTcast "ICY 200 OK"
			// status line.
			if (!status.contains(" 200")) {
				respond(out, "502 Bad Gateway");
				return;
			}
			// No Content-Length is sent; the player reads until the socket is closed in finally.
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("ISO-8859-1"));
			new ShoutCastEntity(in, metaInt, mListener).writeTo(out);
		} catch (Exception e) {
			// Any failure, a client hanging up included, is only logged; finally still closes both
			// sockets.
			Log.d("ShoutCastHttpServer: relay ended: " + e);
		} finally {
			closeQuietly(upstream);
			closeQuietly(client);
		}
	}

	private static void respond(OutputStream out, String status) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Each byte becomes one char, '\r' is dropped and '\n' ends the line; at end of stream
		// whatever was read so far is returned.
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
