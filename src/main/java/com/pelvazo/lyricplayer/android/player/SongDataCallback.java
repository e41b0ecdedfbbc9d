/*
 * Cache listener that passes a loaded module list and its version to the view pager fragment, and
 * tells the fragment when the request has finished.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.ModuleList;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

final class SongDataCallback implements CacheListener { // begin class
														// SongDataCallback
	final ModuleViewPagerFragment fragment;
	private final Song song;

	SongDataCallback(ModuleViewPagerFragment f, Song s) {
		this.fragment = f;
		this.song = s;
	}

	@Override
	public void accept(Object arg0) {
		// The value must be a ModuleList; any other type throws a ClassCastException here.
		ModuleList list = (ModuleList) arg0;
		this.fragment.onModulesLoaded(list.getModules(), list.getVersion());
	} // end accept

	@Override
	public void onStart() {
	}

	@Override
	public void onError(NetworkDataError arg0, int arg1) {
	} // end onError

	@Override
	public void onFinish() {
		this.fragment.onModulesRequestFinished();
	} // end onFinish
} // end class SongDataCallback
