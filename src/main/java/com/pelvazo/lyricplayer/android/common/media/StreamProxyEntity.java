package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class StreamProxyEntity extends AbstractHttpEntity {
	public interface OnStreamTitleChangedListener {
		public void streamTitleChanged(String streamTitle);
	}
	
	private boolean mIsStreaming = false;
	private InputStream mStream;
	private long mLength = 0;

	/**
	 * Chunk size for copying; each read forwards at most 1024 bytes.
	 */
	protected byte[] buff = new byte[1024];
	
	/**
	 * Wraps the remote stream as an entity
	 * @param stream The remote stream
	 * @param bStreaming Set TRUE if the entity should be sent chunked
	 * @throws IOException declared for callers
	 */
	public StreamProxyEntity (InputStream stream, boolean bStreaming) throws IOException {
		super();
		
		if (stream == null)
	    {
	        throw new IllegalArgumentException("Source input stream may not be null");
	    }
		// setChunked must be called before reading content
	    setChunked(bStreaming);
	    
	    mStream = stream;
	    mIsStreaming = true;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#getContent()
	 */
	public InputStream getContent() throws IOException, IllegalStateException {
		// The entity can only be written once through writeTo; callers relying on getContent get
		// an exception.
		throw new UnsupportedOperationException("ShoutCastEntity does not implement getContent()");
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#isRepeatable()
	 */
	public boolean isRepeatable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#isStreaming()
	 */
	public boolean isStreaming() {
		return mIsStreaming;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
	 */
	public void writeTo(OutputStream outstream) throws IOException{
		Log.d("SCDebug", "writeTo() called");
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        
        // Blocks until the remote stream ends, so a live stream keeps the worker thread busy until
        // the connection is closed.
        while (true) {
        	int i = mStream.read(buff);
        	if (i == -1) {
        		break;
        	}
        	
        	outstream.write(buff, 0, i);
        }
        // Marks the entity as consumed; the remote stream is not closed here.
        mIsStreaming = false;
	}

	public void setContentLength(long contentLength) {
		mLength = contentLength;
	}
	
	/**
	 * 0 when unknown; with chunking off the response then depends on how the server's content
	 * interceptor treats a zero length.
	 */
	public long getContentLength() {
		return mLength;
	}
}
