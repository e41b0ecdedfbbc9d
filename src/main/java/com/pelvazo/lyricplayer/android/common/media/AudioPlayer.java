package com.pelvazo.lyricplayer.android.common.media;

import android.content.Context;

import com.pelvazo.lyricplayer.android.common.MediaPlayer;

import java.io.NotActiveException;
import java.net.URLEncoder;

public class AudioPlayer extends com.pelvazo.lyricplayer.android.common.MediaPlayer {
	
	public AudioPlayer(Context context) {
		super(context, 0);
	}
	
	@Override
	protected void doStop(boolean releaseResources) {
		super.doStop(releaseResources);
		// The provider is always a ProxyMediaUrlProvider when set through load(String); the cast
		// fails for any other provider kind.
		if (getUrlProvider() != null)
			((ProxyMediaUrlProvider) getUrlProvider()).destroy();
	}
	
	/**
	 * Every URL is wrapped in a new provider, so each load gets its own proxy instance.
	 */
	public void load(String url) {
		load(new ProxyMediaUrlProvider(url), false, 0);
	}
	
	/**
	 * Simple MediaUrl provider which routes http:// streams through a local
	 * StreamProxy so the MediaPlayer reads them from 127.0.0.1.
	 */
	private final class ProxyMediaUrlProvider implements MediaUrlProvider {
		// Time in ms to wait for the proxy to become ready
		private static final int TIMEOUT = 1000;

		private final String mProxyUrl;
		// Synchronization vars.
		private final Object mLockObject = new Object();
		private StreamProxy mProxy = null;
		private boolean mProxyReady = false;
		/**
		 * Runs on the constructing thread inside the StreamProxy constructor, so the flag is
		 * usually already true before getMediaUrl takes the lock.
		 */
		private StreamProxy.StreamProxyListener mStreamProxyListener = new StreamProxy.StreamProxyListener() {
			public void onStreamProxyReady() {
				synchronized (mLockObject) {
					mProxyReady = true;
					mLockObject.notify();
				}
			}
		};

		/**
		 * Constructor
		 * @param url The URL of the audio stream
		 */
		public ProxyMediaUrlProvider(String url) {
			mProxyUrl = url;
		}

		/* (non-Javadoc)
		 * @see com.pelvazo.lyricplayer.android.common.MediaPlayer.MediaUrlProvider#getMediaUrl()
		 */
		public String getMediaUrl() throws Exception {
			String mediaUrl;
			// Hand off https/file URLs to MediaPlayer without modification
			if (!mProxyUrl.startsWith("http://"))
				mediaUrl = mProxyUrl;
			else {
				// Create the proxy
				if (mProxy == null)
					mProxy = new StreamProxy(mStreamProxyListener);

				// Wait for proxy to callback us
				synchronized (mLockObject) {
					// The flag is checked under the lock so a notify that fired before wait() is
					// not lost.
					if (!mProxyReady) {
						// Waits at most TIMEOUT ms once; a spurious wakeup with the flag still
						// false also ends in NotActiveException.
						mLockObject.wait(TIMEOUT);
						if (!mProxyReady)
							throw new NotActiveException();
					}
				}
				// Return the new URL only once the proxy is running
				mediaUrl = "http://127.0.0.1:" + mProxy.getPort() + "/url="
						+ URLEncoder.encode(mProxyUrl, "UTF-8");
			}
			return mediaUrl;
		}

		/**
		 * Frees up the proxy
		 */
		private void destroy() {
			// Safe to call repeatedly; the proxy field is cleared so a later getMediaUrl would
			// create a fresh one.
			if (mProxy != null) {
				mProxy.stop();
				mProxy = null;
			}
		}
	}
}
