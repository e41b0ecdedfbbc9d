/*
 * Click listener for one listener-song grid cell: on click it forwards the song captured at bind
 * time to the item click listener, and does nothing when that listener is null. A rebound cell
 * needs a new instance to point at its new song.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.lyricplayer.android.adapters.ItemClickListener;

final class ListenerSongClickListener implements View.OnClickListener {
	
	ListenerSongClickListener(ListenerSongGridAdapter parent, ItemClickListener<ListenerSong> listener, int position,
			ListenerSong song, View view) {
		this.adapter = parent;
		this.listener = listener;
		this.position = position;
		this.song = song;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			this.listener.onItemClick(this.song);
		}
	}

	private final ItemClickListener<ListenerSong> listener;
	private final int position;
    private final ListenerSong song;
    private final View view;
    final ListenerSongGridAdapter adapter;

}
