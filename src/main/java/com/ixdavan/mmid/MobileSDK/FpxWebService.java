/*
 * Sends an XML query to a web-services endpoint with Apache HttpClient and hands the body, status
 * code and error text to a GNPostHandler. webservicesBlockingPost runs the whole request on the
 * calling thread. It checks network and registration first, logs masked request and response text,
 * and unzips gzip replies. The class is also a TimerTask: setTimerAndWebservicesBlockingPost only
 * schedules this object on its own Timer, and if that fires, run reports a 408 to the same
 * handler. cancelTimer stops a pending timeout; until then the timeout can report independently of
 * the post.
 */
package com.ixdavan.mmid.MobileSDK;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class FpxWebService extends TimerTask {

	String postData;
	GNConfig config;
	GNPostHandler postHandler;
	boolean isOperationXML;
	FPXCallback fpxCallback;
	/**
	 * Owned by this task alone; after cancel it accepts no more scheduling, and a TimerTask can
	 * itself be scheduled only once.
	 */
	Timer timer;

	FpxWebService(String postData, boolean isOperationXML, GNConfig config, GNPostHandler postHandler,
		FPXCallback fpxCallback) {
		this.postData = postData;
		this.config = config;
		this.postHandler = postHandler;
		this.isOperationXML = isOperationXML;
		this.fpxCallback = fpxCallback;
		timer = new Timer();
	}

	// hide the client id and user id
	String getClassifiedPostData(String input) {

		// Returns "" for null input, and also whenever a non-empty CLIENT or USER value does not
		// split on '-' into exactly two parts, so the log then shows nothing rather than unmasked
		// text.
		String rtn = "";
		if (input == null) {
			return rtn;
		}

		rtn = input;

		String dummyID = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";

		// get the client string
		String client = null;
		int clientIndex = rtn.indexOf("<CLIENT>");
		if (clientIndex > -1) {
			// Only the first CLIENT element is read, ending at the first </CLIENT>; if that tag is
			// missing, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
			client = rtn.substring(clientIndex + "<CLIENT>".length(),
					rtn.indexOf("</CLIENT>"));

			if (!TextUtils.isEmpty(client)) {
				// For <CLIENT>123-abc</CLIENT>, "abc" is replaced by 32 X characters everywhere in
				// the text, not only inside the tag; replaceAll treats it as a regular expression.
				String[] clients = client.split("-");
				if (clients.length != 2) {
					return "";
				}

				// mask the second part of the client id
				rtn = rtn.replaceAll(clients[1], dummyID);
			}
		}

		String userid = null;
		int userIndex = rtn.indexOf("<USER>");
		if (userIndex > -1) {
			userid = rtn.substring(userIndex + "<USER>".length(),
					rtn.indexOf("</USER>"));

			if (!TextUtils.isEmpty(userid)) {
				String[] userids = userid.split("-");
				if (userids.length != 2) {
					return "";
				}

				// mask the second part of the user id
				rtn = rtn.replaceAll(userids[1], dummyID);
			}
		}

		return rtn;
	}


	/**
	 * Registers an https scheme whose factory passes every call to the default SSLSocketFactory,
	 * except that layering a socket first writes the given host name into the socket's InetAddress
	 * through reflection.
	 */
	private void workAroundReverseDnsBugInHoneycombAndEarlier(HttpClient client) {
		// Workaround is to create an SSLSocketFactory that injects the hostname into the SSLSocket

		SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();

		LayeredSocketFactory noHostnameSSLSocketFactory = new LayeredSocketFactory() {
			SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

			public Socket createSocket() throws IOException {
				return delegate.createSocket();
			}

			public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
				return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
			}

			public boolean isSecure(Socket socket) throws IllegalArgumentException {
				return delegate.isSecure(socket);
			}

			public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {

				injectHostname(socket, host);
				return delegate.createSocket(socket, host, port, autoClose);
			}

			private void injectHostname(Socket socket, String host) {
				try {
					// Sets the private hostName field of InetAddress; any reflection failure is
					// ignored and the delegate still layers the socket.
					Field field = InetAddress.class.getDeclaredField("hostName");
					field.setAccessible(true);
					field.set(socket.getInetAddress(), host);
				} catch (Exception ignored) {
				}
			}
		};

		// Registering under "https" replaces the client's existing scheme of that name, so every
		// https request from this client goes through the factory above.
		registry.register(new Scheme("https", noHostnameSSLSocketFactory, 443));

	}

	/*
	 * Posts postData to webservices, blocking, and hands the result to the
	 * post handler
	 */
	void webservicesBlockingPost() {

		long wsTime = System.currentTimeMillis();
		// Stays 500 unless a response arrives, so a failure before execute reports 500 with
		// webResult null.
		int responseCode = 500; // Internal Server Error
		String webResult = null;
		String errorMessage = "";

		try {
			// With network.checking on and no connection, the handler gets 408, nothing is sent,
			// and the timer is left running.
			if (config.getBooleanProperty("network.checking")
					&& !config.isNetworkConnected()) {
				postHandler
						.postResult(null, 408, "This device is not connected to the Internet.");
				return;
			}
		} catch (SecurityException ex) {
			if (fpxCallback != null) {
				fpxCallback
						.fpxDebugMsg("Security exception occurred. Please check the AndroidManifest.xml"
								+ GNOperations.stackTraceToString(ex));
			}
			postHandler.postResult(null, 408,
					"Security exception occurred. Please check the AndroidManifest.xml");
			return;
		} catch (Exception ex) {
			// Any other failure of the check is only logged; the request still goes ahead, and
			// this message reaches postResult unless a later catch replaces it.
			errorMessage = "Unexpected network error while connecting to webservices";
			if (fpxCallback != null) {

				fpxCallback
						.fpxDebugMsg("Unexpected network error while connecting to webservices"
								+ GNOperations.stackTraceToString(ex));
			}
		}

		// For XML operations, missing registration ends here with 500 and cancels the timer so no
		// timeout follows.
		if (isOperationXML&& !config.isUserInfoAvailable()) {
			postHandler
					.postResult(null, 500, "Can't find registration information.");
			timer.cancel();
		} else {
			if (fpxCallback != null) {
				String webCallData;
				// With debugEnabled only the logged copy is masked; the request body is always the
				// unmasked postData.
				if (config.getBooleanProperty("debugEnabled")) {
					webCallData = getClassifiedPostData(postData);
				} else {
					webCallData = postData;
				}
				fpxCallback.fpxDebugMsg("\n<<<<<query webservices>>>>>"
						+ webCallData);
			}

			HttpClient httpClient = null;
			try {
				// The URL is the scheme, "://", the hostname property and the path property,
				// joined with nothing in between.
				String scheme = (config
						.getProtectedBooleanProperty("webservices.httpsEnabled")) ? "https"
								: "http";
						String webservicesURL = String.format("%s://%s%s", scheme,
								config.getProtectedProperty("webservices.hostname"),
								config.getProtectedProperty("webservices.path"));

						if (fpxCallback != null) {
							fpxCallback.fpxDebugMsg("\nwebservices url: "
									+ webservicesURL);
						}

						HttpPost post = new HttpPost(webservicesURL);
						post.addHeader("Content-Type", "text/xml");

						StringEntity entity = new StringEntity(postData, "UTF-8");
						post.setEntity(entity);

						// Ask for gzip encoding for output
						post.addHeader("Accept-Encoding", "gzip");

						HttpParams httpParameters = new BasicHttpParams();

						// Set the timeout in milliseconds until a connection is
						// established.
						int timeoutConnection = 40000;
						// These limits are separate from the Timer, which can report a timeout
						// while this call is still waiting.
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);

						// Set the default socket timeout (SO_TIMEOUT)
						// in milliseconds which is the timeout for waiting for
						// data.
						int timeoutSocket = 60000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);

						httpClient = new DefaultHttpClient(httpParameters);
						workAroundReverseDnsBugInHoneycombAndEarlier(httpClient);

						// Get response
						HttpResponse response = httpClient.execute(post);
						responseCode = response.getStatusLine().getStatusCode();
						HttpEntity responseHttpEntity = response.getEntity();

						Header contentEncoding = response
								.getFirstHeader("Content-Encoding");

						// Only a Content-Encoding of gzip, in any case, selects manual
						// decompression; other bodies are read by EntityUtils as UTF-8 text.
						if (contentEncoding != null
								&& contentEncoding.getValue().equalsIgnoreCase(
										"gzip")) {
							// gzip encoding

							InputStream is = responseHttpEntity.getContent();
							GZIPInputStream zis = null;

							ByteArrayOutputStream baos = new ByteArrayOutputStream(
									4096);
							byte[] chunk = new byte[4096];
							int n;
							try {
								zis = new GZIPInputStream(is);
								while ((n = zis.read(chunk, 0, 4096)) != -1) {
									baos.write(chunk, 0, n);
								}
							} finally {
								// Closing the GZIPInputStream also closes the stream it wraps; if
								// construction failed, the raw stream is closed directly.
								if (zis != null) {
									zis.close();
								} else {
									is.close();
								}
							}
							baos.close();

							byte[] uncompressedData = baos.toByteArray();

							webResult = new String(uncompressedData, "UTF8");
						} else {
							// no gzip encoding
							webResult = EntityUtils.toString(responseHttpEntity,
									"UTF8");
						}

			} catch (SocketTimeoutException ex) {
				errorMessage = "Socket timeout error while connecting to webservices";
				if (fpxCallback != null) {
					fpxCallback
					.fpxDebugMsg("Socket timeout error while connecting to webservices"
							+ GNOperations.stackTraceToString(ex));
				}
				webResult = null;
			} catch (IOException ex) {
				errorMessage = "IO exception while connecting to webservices";
				if (fpxCallback != null) {
					fpxCallback
					.fpxDebugMsg("IO exception while connecting to webservices"
							+ GNOperations.stackTraceToString(ex));
				}
				webResult = null;
			} catch (Exception ex) {
				errorMessage = "Unexpected network error while connecting to webservices";
				if (fpxCallback != null) {
					fpxCallback
					.fpxDebugMsg("Unexpected network error while connecting to webservices"
							+ GNOperations.stackTraceToString(ex));
				}
				webResult = null;
			} finally {
				// Shutting down the connection manager releases connections on every path,
				// including after an exception.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			if (fpxCallback != null) {
				String webCallResult;
				// With debugEnabled, a null webResult logs as an empty string, since
				// getClassifiedPostData returns "" for null.
				if (config.getBooleanProperty("debugEnabled")) {
					webCallResult  = getClassifiedPostData(webResult);
				} else {
					webCallResult = webResult;
				}

				String dumpLog = "\n<<<<<webservices result>>>>>\n"
						+ "HTTP STATUS: " + responseCode + webCallResult;
				fpxCallback.fpxDebugMsg(dumpLog);
			}

			long processTime = System.currentTimeMillis() - wsTime;
			Log.d("PROCESS TIME", Long.toString(processTime));
			// Reached whenever a request was attempted: webResult is null after any caught
			// exception, and errorMessage is "" after a clean request unless the network check
			// failed unexpectedly.
			postHandler
			.postResult(webResult, responseCode, errorMessage);
		}
	}

	// set time out
	void setTimerAndWebservicesBlockingPost(int timeout) {

		try {
			// Only schedules run after timeout seconds; no post is made here. If this task was
			// already scheduled or the timer was cancelled, schedule throws IllegalStateException
			// and the call does nothing.
			timer.schedule(this, timeout * 1000);
		} catch (IllegalStateException e) {
			return;
		}
	}


	// cancel time out
	void cancelTimer() {
		// Drops any pending timeout; the Timer cannot be used again afterwards.
		timer.cancel();
	}

	// when timed out, report a network timeout
	public void run() {
		// Runs on the Timer's own thread, possibly while webservicesBlockingPost is still waiting,
		// and reports 408 without stopping that request.
		postHandler.postResult(null, 408, "Network timed out.");
		timer.cancel();
	}
}
