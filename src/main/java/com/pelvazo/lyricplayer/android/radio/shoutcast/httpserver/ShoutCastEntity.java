package com.pelvazo.lyricplayer.android.radio.shoutcast.httpserver;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * The {@link ShoutCastEntity} class represents the shoutcast stream entity. {@link ShoutCastEntity}
 * can be streamed to the player network socket through its {@link ShoutCastEntity#writeTo(OutputStream)}
 * method.
 * <p>
 * {@link ShoutCastEntity} reads the stream title metadata and notifies its
 * {@link OnStreamTitleChangedListener} of incoming metadata changes. 
 */
public class ShoutCastEntity extends AbstractHttpEntity 
{
	
	/*
	 * Default buffer size
	 */
	private static final int BUFFER_SIZE = 1024;

	/*
	 * The {@link InputStream} of the station stream
	 */
	private InputStream mStream;
	
	/**
	 * Becomes false only once writeTo has finished copying.
	 */
	private boolean mIsStreaming = false;

	private long meta_interval = 0;

	private String mStationName;

	/**
	 * Create a new {@link ShoutCastEntity} with an opened {@link InputStream} and a metadata interval
	 * 
	 * @param stream the {@link InputStream} for the station stream
	 * @param metaint the metadata interval
	 * @throws IOException
	 */
	public ShoutCastEntity(InputStream stream, long metaint) throws IOException {
		
		super();
		if (stream == null) {
			throw new IllegalArgumentException("Source input stream may not be null");
		}

		/*
		 * Set chunked encoding
		 */
		setChunked(true);
		
		// A zero interval means the source has no inline metadata and is copied straight through.
		meta_interval = metaint;
		
		mStream = stream;
		mIsStreaming = true;
		// Counts down the audio bytes left before the next metadata block; it must start at the
		// full interval.
		nextMetaBlock = meta_interval;
		
		/*
		 * Set the MIME type
		 */
		setContentType("audio/mpeg");
	}
	
	/**
	 * {@link OnStreamTitleChangedListener} definition
	 */
	public interface OnStreamTitleChangedListener
	{
		void streamTitleChanged(String title);
	}
	
	/*
	 * The {@link OnStreamTitleChangedListener} instance
	 */
	private OnStreamTitleChangedListener mListener;
	
	/**
	 * Set the {@link OnStreamTitleChangedListener} to be notified of incoming metadata
	 * changes
	 * 
	 * @param lis the {@link OnStreamTitleChangedListener} to notify
	 */
	public void setOnStreamTitleChangedListener(OnStreamTitleChangedListener lis)
	{
		mListener = lis;
	}
	
	/**
	 * Get the current station's name
	 * 
	 * @return a string representing the station name
	 */
	public String getStationName()
	{
		return mStationName;
	}

	/**
	 * This method in the shoutCast entity should not be used. Use {@link ShoutCastEntity#writeTo(OutputStream)} instead.
	 * 
	 * @return throws an {@link UnsupportedOperationException}
	 */
	@Override
	public InputStream getContent() throws IOException, IllegalStateException 
	{
		throw new UnsupportedOperationException("ShoutCastEntity does not implement getContent()");
	}
	
	/**
	 * Return the special infinite content length
	 * 
	 * @return the infinite content length, {@link Long#MAX_VALUE}.
	 */
	@Override
	public long getContentLength()
	{
		// The stream has no end, so the length is reported as the largest possible value and the
		// entity is sent chunked.
		return Long.MAX_VALUE;
	}
	
	public boolean isRepeatable() 
	{
		return false;
	}
	
	public boolean isStreaming()
	{
		return mIsStreaming;
	}

	/**
	 * Streams the {@link ShoutCastEntity} to the player
	 */	
	public void writeTo(final OutputStream outstream) throws IOException 
	{
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		int l = 0;

		/* mStream has metadata if meta interval is not zero */
		if (meta_interval == 0)
		{
			while (true) {
				
				// Without metadata every byte is audio and is copied until end of stream.
				l = mStream.read(buff);
				if (l == -1) break;
				outstream.write(buff, 0, l);
			}
		}
		else
		{
			/* mStream has metadata */
			while(l >= 0)
			{
				// At zero the next byte in the source is the metadata length byte, not audio, so
				// it must be consumed before any more copying.
				if (nextMetaBlock == 0)
				{
					/* we got to the interval, now readMetadata, 
					 * and update nextMetaBlock count 
					 */
					readMetadata();
					nextMetaBlock = meta_interval;
				}
				else
				{
					// Reads never cross the metadata boundary: with 300 bytes left, a 300-byte
					// buffer is used so the metadata length byte is never forwarded as audio.
					if (BUFFER_SIZE > nextMetaBlock)
					{
						/* while the calculated metadata block distance is
						 * less than the main buffer size, use a temp buffer
						 * instead of the main buffer 
						 */
						byte[] tmp_buff = new byte[(int) nextMetaBlock];
						l = mStream.read(tmp_buff);
						
						if (l > 0)
						{
							/* if we actually were able to read data, 
							 * write them to outstream, and update counts
							 */
							outstream.write(tmp_buff, 0, l);
							// Decrement by what was actually read, since read may return fewer
							// bytes than requested.
							nextMetaBlock -= l;
						}
					}
					else
					{
						/* we are still below the vicinity of the metadata block to 
						 * be fetched, write till nextMetaBlock changes, or the stream ends
						 * (l > 0)
						 */
						l = mStream.read(buff);
						if (l > 0)
						{
							/* if we actually were able to read data, 
							 * write them to outstream, and update counts
							 */
							outstream.write(buff, 0, l);
							nextMetaBlock -= l;
						}
					}
				}
			}
		}
		mIsStreaming = false;
	}

	/* the internal buffer used for streaming data to outstream */
	protected byte[] buff = new byte[BUFFER_SIZE];
	
	/* distance to next metadata block */
	private long nextMetaBlock = 0;
	
	private String mStreamTitle;

	/**
	 * read the current metadata block and notify the listener of a new stream title
	 * 
	 * @throws IOException
	 */
	protected void readMetadata() throws IOException 
	{
		// The single length byte counts 16-byte units: 2 means 32 metadata bytes follow, 0 means
		// there is no metadata this time.
		int blockCount = mStream.read();

		byte[] metadataBlock;
		int bytesRead;
		int index;
		int byteCount;

		// At end of stream read() returns -1, giving -16, so the negative check skips the block.
		byteCount = blockCount * 16;
		if (byteCount >= 0)
		{
			metadataBlock = new byte[byteCount];

			// Read metadata
			index = 0;
			// read may return a partial count, so loop until the whole block is in.
			while (byteCount > 0)
			{
				bytesRead = mStream.read(metadataBlock, index, byteCount);
				if (bytesRead < 0)
					return;
				index += bytesRead;
				byteCount -= bytesRead;
			}

			// Notify the listener of metadata changes
			if (blockCount > 0)
			{
				String blockString = new String(metadataBlock);
				// Entries look like StreamTitle='...'; and are separated by ";"; a block without
				// ";" is ignored.
				if (blockString.indexOf(";") > 0)
				{
					for (String l: blockString.split(";"))
					{
						if (l.indexOf("=") > 0)
						{
							String[] args = l.split("=");
							if (args[0].equals("StreamTitle"))
							{
								// Single quotes around the value are stripped; a title containing
								// "=" is cut at that character by the split.
								mStreamTitle = args[1].replace("'", "");
								Log.d("PelvaZo", "New StreamTitle=" + mStreamTitle);
								if (mListener != null)
									mListener.streamTitleChanged(mStreamTitle);
							}
						}
					}
				} // -- if (blockString.indexOf(";") > 0)
				
			} // -- if (blockCount > 0)
		} 
	}
}
