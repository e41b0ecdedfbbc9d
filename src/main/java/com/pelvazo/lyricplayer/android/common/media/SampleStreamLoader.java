package com.pelvazo.lyricplayer.android.common.media;

import android.content.Context;

import com.pelvazo.lyricplayer.android.common.MediaPlaybackController;

/**
 * Media playback controller whose http:// sources are played through
 * a local HTTP proxy server, which relays the stream with URLConnection.
 */
public final class SampleStreamLoader extends MediaPlaybackController {
	public SampleStreamLoader(Context context) {
		super(context);
	}

	public void setSource(String url) {
		// Use the local proxy object if the url starts with http://,
		// the original, unmodified url if not.
			load(new ProxyUrlSource(SampleStreamLoader.this, url));
	}

	@Override
	protected final void releasePlayer(boolean clearConsumerReferences) {
		super.releasePlayer(clearConsumerReferences);
		if (getUrlProvider() != null) {
			// Shut down the local proxy server of the current source
			final ProxyUrlSource tempUrlProvider = (ProxyUrlSource) getUrlProvider();
			if (tempUrlProvider.server != null) {
				tempUrlProvider.server.stop();
				tempUrlProvider.server = null;
			}
		}
	}

}
