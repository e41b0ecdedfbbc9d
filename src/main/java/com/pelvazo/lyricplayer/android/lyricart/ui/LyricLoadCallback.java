/*
 * Collects a lyric from a cache load and delivers it once the load finishes.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

final class LyricLoadCallback implements CacheListener {
	final LyricArtComposer composer;
	private Lyric lyric;

	LyricLoadCallback(LyricArtComposer composer1) {
		super();
		composer = composer1;
		lyric = null;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onSuccess(Object data) {
		// Stored rather than applied here. If onSuccess never runs, onFinish passes null onward.
		lyric = (Lyric) data;
	}

	@Override
	public final void onError(NetworkDataError err, int errorType) {
	}

	@Override
	public final void onFinish() {
		// Both calls run on every finish: access$2700 first, then the lyric, possibly null, goes
		// to access$4300.
		LyricArtComposer.access$2700(composer);
		LyricArtComposer.access$4300(composer, lyric);
	}
}
