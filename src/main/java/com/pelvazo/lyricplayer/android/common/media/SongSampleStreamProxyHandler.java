/*
 * Answers each proxied request by turning its target URI back into the remote stream address and
 * relaying that stream as the response. For a GET, the "/url=" prefix is removed and the rest is
 * URL-decoded. The decoded address is then opened, and the remote headers are copied onto the
 * response. The remote InputStream is wrapped in a StreamProxyEntity that the HTTP service writes
 * out. Any failure during this turns into a 500 response.
 */
package com.pelvazo.lyricplayer.android.common.media;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible for the HTTP server which acts as a compatibility
 * bridge between Android MediaPlayer and web audio stream.
 * 
 */
public class SongSampleStreamProxyHandler implements HttpRequestHandler {
	public void handle(final HttpRequest request, final HttpResponse mpResponse, final HttpContext mpContext)
			throws HttpException, IOException {
		
		
		/* Verify method */
		ProtocolVersion ver = request.getRequestLine().getProtocolVersion();
		String method = request.getRequestLine().getMethod().toUpperCase(
				Locale.ENGLISH);
		// POST passes this check but gets no entity, like HEAD; only the GET branch below sets
		// one.
		if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
			throw new MethodNotSupportedException(method + " method not supported");
		}

		String target = request.getRequestLine().getUri();

		/* Consume request content - if any */
		if (request instanceof HttpEntityEnclosingRequest) {
			final HttpEntity entity = ((HttpEntityEnclosingRequest) request)
					.getEntity();
			// Reading the request body fully leaves the connection at the start of the next
			// request.
			EntityUtils.toByteArray(entity);
		}

		// Only GET requests are answered with the remote stream
		boolean isGet = method.equals("GET");
		
		// HEAD requests get no response content
		if (method.equals("HEAD")) return;
		
		if (isGet) {
			try {
				// Open a connection to the remote stream
				String strUrl = URLDecoder.decode(target.replace("/url=", ""), "UTF-8");
				final URL url = new URL(strUrl);
				String protocol = url.getProtocol();
				if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
					throw new IOException("Unsupported stream protocol: " + protocol);
				}
				Log.d("PelvaZo", "HttpServer Received URL: " + url.toString());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				
				boolean bStream = true;
	
				// A major version of 1 with a minor version of at least 1 asks the remote for Icy
				// metadata and sends the entity unchunked. Any other version leaves the entity
				// chunked.
				if ( ((ver.getMajor() == 1) & (ver.getMinor() >= 1)) ) {
					conn.setRequestProperty("Icy-Metadata","1");
					bStream = false;
				}
				final Map<String, List<String>> headers = conn.getHeaderFields();
	
				// Open InputStream from remote server
				Log.d("PelvaZo", "Opening InputStream: " + url.toString());
				InputStream remote = conn.getInputStream();
				StreamProxyEntity body = new StreamProxyEntity(remote, bStream);

				/* Copy headers received from web server */
				long entityLength = 0;
				
				for (String key : headers.keySet()) {
					if (!TextUtils.isEmpty(key)) {
						// Repeated headers join with commas.
						String value = TextUtils.join(", ", headers.get(key));
						if (key.toLowerCase(Locale.US).startsWith("transfer-encoding")) {
							// The response entity decides its own transfer coding.
						} else if (!key.toLowerCase(Locale.US).startsWith("content-length")) {
							mpResponse.setHeader(key, value);
						} else {
							// The header values are joined by the list's toString and the brackets
							// are removed. For example, ["1234"] gives "[1234]", then "1234", then
							// 1234. Two values give "1, 2", which fails to parse, so the remote
							// stream is closed before rethrowing.
							String len = headers.get(key).toString();
							len = len.replace("[", ""); len = len.replace("]", "");
							Log.d("len = " + len);
							try {
								entityLength = Long.parseLong(len);
							} catch (NumberFormatException nfe) {
								remote.close();
								throw nfe;
							}
							Log.d("length = " + entityLength);
						}
					}
				}
				// Set after the copy loop, so this replaces any content type sent by the remote
				// server.
				mpResponse.setHeader("content-type", "audio/mpeg");
				
				body.setContentLength(entityLength);
				mpResponse.setEntity(body);
				mpResponse.setStatusCode(200);
				
				String headerStr = new String();
				for (Header header: mpResponse.getAllHeaders()) {
					headerStr += header.toString();
				}
				Log.d("PelvaZo", "headers 2" + headerStr);
			} catch (final Exception e) {
				Log.e("SongSampleStreamProxyHanlder: Internal Error handling request.", e);
				// Every failure in the GET branch ends here as a 500 response with no entity.
				mpResponse.setStatusCode(500);
			}
		}
	}
}
