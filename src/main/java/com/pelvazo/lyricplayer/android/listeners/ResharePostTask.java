/*
 * Reshare request task whose result handler updates the song history screen. A null result is
 * treated as a communications failure: the host is told, the item's reshared mark is removed and
 * the item re-cached, and the list is refreshed. A non-null result clears the pending state and
 * calls onReshareDone. On success it also records a tracking event and a counter; on failure it
 * uses the server's message. A short toast always reports the outcome unless the task was stopped.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.common.twapi.task.ReshareSongTask;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;
import com.pelvazo.lyricplayer.R;

final class ResharePostTask extends ReshareSongTask {

	final SongHistoryActivity activity;

	private final SharedSong item;
	
	ResharePostTask(SongHistoryActivity act,
			UserSession2 userSession, String t, SharedSong song) {
		super(userSession, t);
		activity = act;
		item = song;
	}
	
	@Override
	protected final void onResult(Object result) {
		final ApiStdResult reshareResult = (ApiStdResult) result;

		// Once the task is stopped, no cache write, host callback or toast happens.
		if (!isStopped()) {
			final String msg;

			if (null == reshareResult) {
				// Failed to reshare
				msg = activity
						.getString(R.string.communications_error);
				
				activity.onReshareFailed();

				// Removes the reshared mark for the current user so the cached row no longer shows
				// the reshare.
				item.getInfo().unmarkReshared(activity.getAccount().getUserToken());
				final SQLiteDatabase db = SongHistoryDb.getWritableDb(SongHistoryActivity.getAppContext(activity));
				SongHistoryDb.insertItems(db, activity.getListName(), item);
				activity.refreshList();
			} else {
				if (reshareResult.success) {
					msg = activity.getString(R.string.song_was_reshared);

					// Record the reshare
					activity.trackEvent("reshare");
					activity.getCounters().add(6, 1L);
				} else {
					// A rejected reshare still clears the pending state below, with the server's
					// message shown as the toast.
					msg = reshareResult.message;

					item.getInfo().unmarkReshared(activity.getAccount().getUserToken());
					final SQLiteDatabase db = SongHistoryDb.getWritableDb(SongHistoryActivity.getAppContext(activity));
					SongHistoryDb.insertItems(db, activity.getListName(), item);
					activity.refreshList();
				}

				SongHistoryActivity.clearPendingState(activity);
				activity.onReshareDone();
			}

			Toast.makeText(activity.getActivity(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
