package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * ShoutCastEntity - HTTP entity that relays the data of a
 * ShoutCast stream from a source InputStream to the client.
 */
public final class ShoutCastEntity extends AbstractHttpEntity {
	/** Flag indicating if the source InputStream is still being relayed **/
	private boolean streaming = false;
	
	/** Fixed size for this source. Default to 0 until set via setContentLength(). */
	private long contentLength = 0;
	
	/** Byte buffer used for content streaming. */
	protected byte[] buffer = new byte[1024];
	
	/** Remote InputStream. */
	private InputStream source;
	
	/**
	 * Pass input stream as data source.
	 */
	public ShoutCastEntity(final InputStream instream, boolean inputChunked) throws IOException {
		super();
		if (instream == null) throw new IllegalArgumentException("Source input stream may not be null");
		
		// Chunked only when the caller asks for it
		setChunked(inputChunked);
		
		// Set input stream from which to read
		source = instream;
		// Set source as active if we got an input stream
		streaming = true;
	}
	
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		throw new UnsupportedOperationException("ShoutCastEntity does not implement getContent()");
	}
		
	public boolean isRepeatable() { return false; }
	public boolean isStreaming() { return streaming; }
	
	@Override
	/** Copies the source stream to the output stream until the source ends. */
	public void writeTo(OutputStream outstream) throws IOException {
		Log.debugTagged("SCDebug", "writeTo() called");
		if (outstream == null) throw new IllegalArgumentException("Output stream may not be null");
		
		// Write out buffer as long as source is producing data
		int l;
        while ((l = source.read(buffer)) != -1) {
        	outstream.write(buffer, 0, l);
        }
        // Source data has finished
		streaming = false;
	}
	
	public void setContentLength(long length) { contentLength = length; }
	public long getContentLength() { return contentLength;	}
}
