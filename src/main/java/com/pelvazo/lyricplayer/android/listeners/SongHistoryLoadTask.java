/*
 * Loads one page of the user's shared song history, starting at skip with up to limit items.
 * fetchSongs runs the parent fetch, caches each returned SharedSong in the song history database,
 * and records in cacheSucceeded whether every insert worked. onResult installs a fresh adapter
 * from createAdapter(null), then moves or removes the load-more row based on that flag. It then
 * ends loading and either refreshes the list or shows a communications error. When the list
 * container is a PullToRefreshListView, onTaskStart calls its c() and onResult calls its e().
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.common.twapi.task.UserSongsTask;
import com.pelvazo.lyricplayer.android.adapters.SongHistoryCursorAdapter;
import com.pelvazo.lyricplayer.android.adapters.SongHistoryCursorAdapter.LoadMoreItemState;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;
import com.pelvazo.lyricplayer.R;

import java.io.IOException;
import java.util.ArrayList;

final class SongHistoryLoadTask extends UserSongsTask {
	/**
	 * Set by fetchSongs: it becomes false when the fetch returns null, any insert fails, or an
	 * IOException interrupts caching.
	 */
	boolean cacheSucceeded = true;

	final SongHistoryActivity activity;
	
	
	/**
	 * Whether the caller expects more pages. It is only read when caching failed, to take the
	 * load-more row away.
	 */
	private final boolean hasMoreFlag;

	SongHistoryLoadTask(SongHistoryActivity act, UserSession2 session, int skip,
			int limit, boolean hasMore) {
		super(session, skip, limit);
		activity = act;
		hasMoreFlag = hasMore;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(Object result) {

		final ArrayList<SharedSong> songs = (ArrayList<SharedSong>) result;

		// A stopped task leaves the adapter, loading state and container untouched.
		if (!isStopped()) {
			// Process the result
			if (songs != null && !songs.isEmpty()) {

				// Update the adapter
				final ListAdapter adapter = activity.createAdapter(null);
				activity.setAdapter(adapter);

				if (activity.getAdapter() instanceof SongHistoryCursorAdapter) {
					// Example: with loadedCount 20 and 10 new songs, the load-more row moves to
					// position 30 in the LOAD_MORE state. If caching failed and more pages were
					// expected, position -1 is set instead.
					if (cacheSucceeded) {
						// Update load more item in case server returned valid
						// elements
						activity.loadedCount += songs.size();
						((SongHistoryCursorAdapter) activity.getAdapter())
								.setLoadMorePosition(activity.loadedCount);
						((SongHistoryCursorAdapter) activity.getAdapter())
								.setLoadMoreState(LoadMoreItemState.LOAD_MORE);
					} else if (hasMoreFlag) {
						((SongHistoryCursorAdapter) activity.getAdapter())
								.setLoadMorePosition(-1);
					}

				}
			}

			// Return UI to normal
			activity.stopLoading();

			// An empty but non-null list still refreshes; only a null result is reported as a
			// communications error.
			if (songs != null) {
				activity.refreshList();
			} else {
				// Notify the user about the problem
				activity
						.showError(activity
								.getString(R.string.communications_error));
			}
			if (activity.getListContainer() instanceof PullToRefreshListView) {
				((PullToRefreshListView) (activity.getListContainer())).e();
			}
		}
	}

	@Override
	protected final void onTaskStart() {
		super.onTaskStart();

		// Only a PullToRefreshListView container gets this call; other containers are left alone.
		if (activity.getListContainer() instanceof PullToRefreshListView) {
			((PullToRefreshListView) (activity.getListContainer())).c();
		}
	}

	@Override
	protected final ArrayList<SharedSong> fetchSongs(
			String... pendingSidsAndSinceTime) {
		final ArrayList<SharedSong> results = super
				.fetchSongs(pendingSidsAndSinceTime);
		// A null fetch result skips caching and marks the cache as failed.
		if (null != results) {
			try {
				// Cache the received items
				final String listName = activity.getListName();
				final SQLiteDatabase db = SongHistoryDb.getWritableDb(SongHistoryActivity.getHostContext(activity));

				boolean success = true;
				for (final SharedSong item : results) {
					// Using &= keeps inserting after a failure while remembering it: inserts
					// returning true, false, true leave success false.
					success &= SongHistoryDb.insertItems(db, listName, item);
				}
				cacheSucceeded = success;

			} catch (IOException e) {
				// An I/O failure is logged and marks the cache as failed. The fetched results are
				// still returned and shown.
				cacheSucceeded = false;
				Log.verboseWithThrowable(
						"Failed to cache items due to I/O exception", e);
			}
		} else {
			cacheSucceeded = false;
		}
		return results;
	}
}
