/*
 * Supplies and handles the items of one song's popup menu. getItems asks the host's songMenu for
 * the entries for the bound Song, and onProgress forwards the chosen value to
 * songMenu.onItemSelected with that same song.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.ItemsProvider;
import com.pelvazo.common.ResourceEntry;
import com.pelvazo.common.model.Song;

import java.util.ArrayList;

final class SongMenuCallback implements ItemsProvider {

	/**
	 * The host activity, and through it songMenu, is reached via listener.activity.
	 */
	final SongMenuClickListener listener;

	private final Song song;

	SongMenuCallback(SongMenuClickListener aListener, Song aSong) {
		listener = aListener;
		song = aSong;
	}

	@Override
	public final void onProgress(int what) {
		// The main activity and host context are looked up again on each selection rather than
		// stored.
		listener.activity.songMenu.onItemSelected(SongHistoryActivity
				.getMainActivity(listener.activity), SongHistoryActivity.getHostContext(listener.activity), what, song);
	}

	@Override
	public final ArrayList<ResourceEntry> getItems() {
		return listener.activity.songMenu.getMenuItems(SongHistoryActivity.getHostContext(listener.activity), song);
	}
}
