/*
 * Rows of the playlists screen: the playlist name, its song count and the extra (context menu)
 * button. The counts are read from the media store off the main thread by updateSongsCount and
 * shown once read; stopSongsCountUpdate cancels a count still running.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapters.ScrollableCursorAdapter;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.library.R;

public class PlaylistListAdapter extends ScrollableCursorAdapter {

	private final LayoutInflater mInflator;
	private final ListItemExtraSelectedListener mExtraListener;
	/**
	 * Maps playlist id to song count; it is replaced whole when a count task finishes, and a
	 * playlist missing from it shows an empty second line.
	 */
	private SparseArray<Long> mSongsCount = new SparseArray<Long>();
	/**
	 * The count task still running, or null when none is.
	 */
	private AsyncTask<Void, Void, SparseArray<Long>> mCountTask;

	public PlaylistListAdapter(Context context, ListItemExtraSelectedListener listener,
			LayoutInflater inflator, boolean autoRequery, Cursor fillCursor) {
		super(context, fillCursor, autoRequery, "name");
		mInflator = inflator;
		mExtraListener = listener;
	}

	/** Counts the songs of every playlist in the background and shows the counts when done. */
	public void updateSongsCount() {
		// Cancelling first means an older task can never overwrite the counts of a newer run,
		// since a cancelled AsyncTask does not reach onPostExecute.
		stopSongsCountUpdate();
		final Cursor cursor = getCursor();
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		// The ids are read here on the calling thread so the background task never touches the
		// cursor; if moveToPosition fails the loop stops and the remaining ids stay zero.
		final int[] ids = new int[cursor.getCount()];
		final int idColumn = cursor.getColumnIndex("_id");
		for (int i = 0; i < ids.length && cursor.moveToPosition(i); i++) {
			ids[i] = cursor.getInt(idColumn);
		}
		final Context context = getContext().getApplicationContext();
		mCountTask = new AsyncTask<Void, Void, SparseArray<Long>>() {
			@Override
			protected SparseArray<Long> doInBackground(Void... params) {
				SparseArray<Long> counts = new SparseArray<Long>();
				for (int id : ids) {
					// A cancelled run stops early, and its partial counts are never delivered.
					if (isCancelled()) {
						break;
					}
					counts.put(id, MediaCursorFetcher.getSongsCountForPlaylist(context, id));
				}
				return counts;
			}

			@Override
			protected void onPostExecute(SparseArray<Long> counts) {
				// Runs on the main thread, so swapping the map and notifying rebinds every row
				// with its count.
				mSongsCount = counts;
				notifyDataSetChanged();
			}
		};
		mCountTask.execute();
	}

	public void stopSongsCountUpdate() {
		if (mCountTask != null) {
			// Passing true lets the running background thread be interrupted as well.
			mCountTask.cancel(true);
			mCountTask = null;
		}
	}

	@Override
	protected String getFastScrollPrefixes() {
		return getContext().getString(R.string.fastscroll_stop_prefixes);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int playlistId = cursor.getInt(cursor.getColumnIndex("_id"));
		((TextView)view.findViewById(R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("name")));
		// With a count of 1 the quantity string picks the singular form of N_songs; with 12 it
		// picks the plural form and formats the number 12.
		Long count = mSongsCount.get(playlistId);
		// Until the count is read the second line stays empty.
		((TextView)view.findViewById(R.id.text2)).setText(count == null ? ""
				: context.getResources().getQuantityString(R.plurals.N_songs, count.intValue(), count.intValue()));

		// The cursor position is captured at bind time, so a click reports the position of the row
		// as it was bound.
		final int position = cursor.getPosition();
		ImageView extraButton = (ImageView)view.findViewById(R.id.extra_btn);
		// The listener is replaced on each bind, so a recycled view reports the playlist it shows
		// now.
		ViewUtil.setOnClickListener(extraButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExtraListener != null) {
					mExtraListener.onExtraButtonClick(v, playlistId, position);
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflator.inflate(R.layout.my_music_list_item_2_lite, parent, false);
	}
}
