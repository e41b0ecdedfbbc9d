/*
 * Handles toggling the like checkbox on a shared song row. When the user is logged in, the like is
 * sent at once. Otherwise it prepares a login request, records the wanted state in pendingLiked
 * and pendingLikeId, and saves the view state. In both cases the cached row's liked flag and count
 * are updated locally, and then the list is refreshed.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.database.sqlite.SQLiteDatabase;
import android.widget.CompoundButton;

import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;

final class CheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final SongHistoryActivity activity;

	
	CheckedChangeListener(SongHistoryActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onCheckedChanged(
			CompoundButton buttonView, boolean isChecked) {
		// The button's tag must be the row's SharedSong.
		final SharedSong sharedSong = (SharedSong) buttonView
				.getTag();
		if (activity.getAccount()
				.isLoggedIn()) {
			activity.setLiked(
					sharedSong.shareId, isChecked);
		} else {
			SongHistoryActivity.prepareLoginRequest(activity);
			activity.pendingLiked = isChecked;
			activity.pendingLikeId = sharedSong.shareId;
			
			SongHistoryActivity.getMainActivity(activity).getViewStateSaver()
					.save(activity);
		}
		final SQLiteDatabase db = SongHistoryDb.getWritableDb(SongHistoryActivity.getAppContext(activity));
		// If no writable database is returned, the cache update is skipped but the list is still
		// refreshed.
		if (null != db) {
			sharedSong.liked = isChecked ? (short) 1
					: (short) 0;
			// The count moves one step in the checkbox's direction, so 4 becomes 5 on check and 3
			// on uncheck. replace then overwrites the cached row.
			sharedSong.likeCount = isChecked ? sharedSong.likeCount + 1
					: sharedSong.likeCount - 1;
			db.replace(
					"song_history_cache",
					null,
					SongHistoryDb.toContentValues(sharedSong, activity.getListName()));
		}
		activity.refreshList();

	}
}
