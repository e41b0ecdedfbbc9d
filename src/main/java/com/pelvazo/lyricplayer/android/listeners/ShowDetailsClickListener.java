/*
 * Click handler that opens song details through SongDetailsFragment.showFor, using the history id
 * of the Song tagged on the clicked view, with false and null as the last two arguments.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.Song;

final class ShowDetailsClickListener implements
		View.OnClickListener {

	final SongHistoryActivity activity;
			
	ShowDetailsClickListener(SongHistoryActivity act)
	{
		activity = act;;
	}
		
	@Override
	public final void onClick(View v) {
		final Song song = (Song) v.getTag();
		final String songHistoryId = song.historyId;
		SongDetailsFragment.showFor(activity.getNavigator(), songHistoryId, false, null);
	}
}
