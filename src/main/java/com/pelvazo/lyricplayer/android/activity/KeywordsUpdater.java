/*
 * Receives the current song and sets the ad agent's keywords from its artist, album and title,
 * producing text such as "artist:X,album:Y,song:Z".
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class KeywordsUpdater implements ValueCallback {
	final AdvertisementHandler owner;
	KeywordsUpdater(AdvertisementHandler handler) {
		owner = handler;
	}

	@Override
	public void accept(Object value) {
		Song song = ((Song) value);
		owner.adAgent.setKeywords(String.format("artist:%s,album:%s,song:%s", new Object[] { song.artist, song.album, song.title }));
	}
}
