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
	 * byte is compared as a single char; the search is the one of com.pelvazo.common.io.
	 */
	public boolean readToString(String s) throws IOException {
		return new com.pelvazo.common.io.ReadToInputStream(this).readToString(s);
	}

	@Override
	public int read() throws IOException {
		return mStream.read();
	}
}
