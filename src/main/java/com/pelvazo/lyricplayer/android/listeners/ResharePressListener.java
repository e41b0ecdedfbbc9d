/*
 * Click handler for the reshare button on a shared song row. When logged out, it only saves the
 * host's view state. When logged in, it marks the item pending, disables the button, and marks the
 * item's info as reshared by the current user. It then writes the item back to the song history
 * cache and refreshes the list.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;

final class ResharePressListener implements
		View.OnClickListener {

	final SongHistoryActivity activity;
	
	ResharePressListener(SongHistoryActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
		final SharedSong item = (SharedSong) v.getTag();
		if (!activity.getAccount().isLoggedIn()) {
			SongHistoryActivity.getMainActivity(activity).getViewStateSaver()
					.save(activity);
		} else {
			SongHistoryActivity.markItemPending(activity, item);
			// Disabling the pressed view stops further presses on this row while the item is
			// pending.
			v.setEnabled(false);
			final SQLiteDatabase db = SongHistoryDb.getWritableDb(SongHistoryActivity.getAppContext(activity));
			UserSession2 userSession2 = SongHistoryActivity.getMainActivity(activity).getTwapiClient();
			item.getInfo().markReshared(
					activity.getAccount().getUser(userSession2));

			// Storing the updated item lets the refreshed list show the row as reshared.
			SongHistoryDb.insertItems(db, activity.getListName(), item);
			activity.refreshList();
		}

	}
}
