/*
 * Downloads a URL's body with a blocking HTTP GET, and the string form decodes those bytes as
 * UTF-8. A bad URL, a status other than 200 or an I/O failure yields null.
 */
package com.ixdavan.mmid.MobileSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL on the calling thread; null when it cannot be had.
 */
class SyncWebService {
	byte[] getDataFromHttpGetURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies until the end of the stream, so an empty body gives an empty array, not
				// null.
				for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
				return out.toByteArray();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	String getStringFromHttpGetURL(String url) {
		byte[] data = getDataFromHttpGetURL(url);
		try {
			// The catch turns an unsupported-encoding exception into null.
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
