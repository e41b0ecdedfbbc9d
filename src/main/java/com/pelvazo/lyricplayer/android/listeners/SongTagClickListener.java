/*
 * Click handler that reads the Song stored as the clicked view's tag and passes it, with the
 * host's main activity, to ListenersTool.sendSongToCallerBox.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.Song;

final class SongTagClickListener implements
		View.OnClickListener {
	final SongHistoryActivity activity;

	
	SongTagClickListener(SongHistoryActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
		final Song song = (Song)v.getTag();
		ListenersTool.sendSongToCallerBox(SongHistoryActivity
						.getMainActivity(activity), song);
	}
}
