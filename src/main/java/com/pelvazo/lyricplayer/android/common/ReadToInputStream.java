package com.pelvazo.lyricplayer.android.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that delegates each read to the wrapped stream and can skip ahead past a given
 * marker.
 */
public class ReadToInputStream extends InputStream {
	protected InputStream mStream;
	
	public ReadToInputStream(InputStream stream) {
        super();
        mStream = stream;
    }
	
	/**
	 * Consumes bytes until the marker is matched, and returns false if the stream ends first. Each
	 * byte is compared as a single char.
	 */
	public boolean readToString(String s) throws IOException {
		boolean ret = false;
		if (s == null || s.length() <= 0) {
			throw new IllegalArgumentException("Must supply string to find.");
		}
		
		int ptr = 0;
		int len = s.length();
		int b;
		
		try {
			// stop at end of stream
			while ((b = read()) != -1) {
				char c = (char) b;
				if (c == s.charAt(ptr)) {
					ptr++;
					if (ptr >= len - 1) {
						ret = true;
						break;
					}
				}
				else {
					ptr = 0;
				}
			}
		} catch (IOException e) {
			throw e;
		}
		
		return ret;
	}

	@Override
	public int read() throws IOException {
		return mStream.read();
	}
}
