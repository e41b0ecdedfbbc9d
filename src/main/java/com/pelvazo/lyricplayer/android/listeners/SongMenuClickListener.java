/*
 * Click handler that shows the host activity's song menu anchored at the clicked view, using a
 * SongMenuCallback bound to the Song in that view's tag.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.Song;

final class SongMenuClickListener implements
		View.OnClickListener {
	final SongHistoryActivity activity;

	
	SongMenuClickListener(SongHistoryActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
		final Song song = (Song)v.getTag();
		activity.showMenu(
				new SongMenuCallback(this, song), v);
	}
}
