/*
 * Wraps an input stream as an HTTP entity that reports unbounded length and copies the stream to
 * the output in 4096-byte chunks until end of stream. Its own getContent throws, so callers must
 * use writeTo.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast.httpserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public class TestInputStreamEntity extends InputStreamEntity 
{

	/*
	 * Infinite content length
	 */
	@Override
	public long getContentLength() 
	{
		return Long.MAX_VALUE;
	}
	
	/*
	 * Buffer Size
	 */
	private static final int BUFFER_SIZE = 4096;
	
	public TestInputStreamEntity(InputStream instream, long length) 
	{
		super(instream, length);
	}

	public InputStream getContent() throws IOException 
	{
		throw new RuntimeException("getContent() called");
	}

	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		// super.getContent returns the wrapped stream, which this class's own getContent would
		// refuse to do.
		InputStream instream = super.getContent();
		byte[] buffer = new byte[BUFFER_SIZE];
		int l;
		if (getContentLength() >= 0)
		{
		}
		while ((l = instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, l);
        }
	}
}
