/*
 * The audio of a SHOUTcast (ICY) stream with its metadata taken out: the server puts a metadata
 * block after every metaInt bytes of audio (one length byte, then length*16 bytes such as
 * "StreamTitle='Artist - Title';"). writeTo passes the audio on and tells the listener each time
 * the stream title changes.
 */
package com.pelvazo.common.radio.shoutcast.httpserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShoutCastEntity {

	public interface OnStreamChangedListener {
		void streamTitleChanged(String streamTitle);
	}

	private final InputStream mIn;
	private final int mMetaInt;
	private final OnStreamChangedListener mListener;
	private String mTitle;

	/** metaInt 0: the stream carries no metadata and is passed on as it is. */
	public ShoutCastEntity(InputStream in, int metaInt, OnStreamChangedListener listener) {
		mIn = in;
		mMetaInt = metaInt;
		mListener = listener;
	}

	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int untilMeta = mMetaInt;
		while (true) {
			int want = mMetaInt > 0 ? Math.min(buf.length, untilMeta) : buf.length;
			int n = mIn.read(buf, 0, want);
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			if (mMetaInt > 0 && (untilMeta -= n) == 0) {
				readMetadata();
				untilMeta = mMetaInt;
			}
		}
		out.flush();
	}

	private void readMetadata() throws IOException {
		int length = mIn.read();
		if (length <= 0) {
			return;
		}
		byte[] meta = new byte[length * 16];
		int off = 0;
		while (off < meta.length) {
			int n = mIn.read(meta, off, meta.length - off);
			if (n < 0) {
				throw new IOException("stream ended inside metadata");
			}
			off += n;
		}
		String title = parseTitle(new String(meta, "UTF-8"));
		if (title != null && !title.equals(mTitle)) {
			mTitle = title;
			if (mListener != null) {
				mListener.streamTitleChanged(title);
			}
		}
	}

	/** The StreamTitle of a metadata block, or null when it has none. */
	static String parseTitle(String metadata) {
		int start = metadata.indexOf("StreamTitle='");
		if (start < 0) {
			return null;
		}
		start += "StreamTitle='".length();
		int end = metadata.indexOf("';", start);
		if (end < 0) {
			end = metadata.indexOf('\0', start);
		}
		return metadata.substring(start, end < 0 ? metadata.length() : end);
	}
}
