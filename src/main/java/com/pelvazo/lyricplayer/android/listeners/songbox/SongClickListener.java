/*
 * Opens the song details page for the SongboxImageGroupItem stored in the clicked view's tag. It
 * uses the item's history_id extra, the same way handleItemClick does for the song detail types.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.view.View;

import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

final class SongClickListener implements View.OnClickListener {
	final NewsActivity activity;
	
	SongClickListener(NewsActivity a) { this.activity = a; }

	@Override
	public void onClick(View v) {
		// we show the song details page
		SongboxImageGroupItem item = (SongboxImageGroupItem) v.getTag();
		final String activityId = (String) item.getExtras().get("history_id");
		SongDetailsFragment.showFor(activity.getViewPagerManager(), activityId, false, null);
	}
}
