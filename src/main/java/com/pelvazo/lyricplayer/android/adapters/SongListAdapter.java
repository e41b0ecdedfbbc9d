/*
 * Lists songs from a media cursor. Each row has a title, an artist and an extra-action button.
 * When a filter is applied, the adapter requeries through MediaCursorFetcher. The album, artist
 * and playlist ids given at construction decide which songs the filter query fetches, and every
 * constraint is recorded through setLastFilter. newView only inflates the row, while bindView
 * fills the text and wires the button to the extra listener with the song id and cursor position.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapters.ScrollableCursorAdapter;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.library.R;

/**
 * Song list adapter, filterable by album, artist or playlist
 */
public class SongListAdapter extends ScrollableCursorAdapter {
	private int mAlbumId = 0;
	private int mArtistId = 0;
	private int mPlaylistId = 0;
	private String mLastFilter = null;
	private ListItemExtraSelectedListener mExtraListener = null;
	private final LayoutInflater mInflator;
	
	public SongListAdapter(final Context ctx, int albumid, int artistid, int playlistid, ListItemExtraSelectedListener listItemExtraListener, LayoutInflater layoutInflator, Cursor cur) {
		super(ctx, cur, true, Audio.Media.TITLE);
		mInflator = layoutInflator;
		mAlbumId  = albumid;
		mArtistId = artistid;
		mPlaylistId = playlistid;
		mExtraListener = listItemExtraListener;

		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The constraint is recorded before the query runs, so getLastFilter returns the
				// latest filter text.
				setLastFilter(constraint.toString());
				// special playlist id for recently added songs
				if (mPlaylistId == -542546)
					return MediaCursorFetcher.getRecentlyAdded(ctx, constraint.toString());

				// Every filter query reuses the three ids stored at construction and only swaps in
				// the new constraint.
				return MediaCursorFetcher.getSongs(ctx, mAlbumId, mArtistId, mPlaylistId, constraint.toString());
			}
		});
	}
	
	protected LayoutInflater getInflator() {
		return mInflator;
	}
	
	public void setLastFilter(String lastFilter) {
		mLastFilter = lastFilter;
	}
	
	public String getLastFilter() {
		return mLastFilter;
	}
	
	@Override
	protected String getFastScrollPrefixes() {
		return getContext().getString(R.string.fastscroll_stop_prefixes);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView)view.findViewById(R.id.text1);
		TextView tv2 = (TextView)view.findViewById(R.id.text2);
		String text1 = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
		String text2 = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
		// Title and artist values that fail the metadata check are replaced with the unknown track
		// and unknown artist strings. The artist view is optional in the layout.
		if (!MediaStoreUtils.isStringValidMetaData(text1)) {
			text1 = context.getString(R.string.unknown_track);
		}
		tv.setText(text1);
		if (tv2 != null) {
			if (!MediaStoreUtils.isStringValidMetaData(text2)) {
				text2 = context.getString(R.string.unknown_artist);
			}
			tv2.setText(text2);
		}

		ImageView extra_btn = (ImageView)view.findViewById(R.id.extra_btn);
		int listItemId;
		// Any exception while reading the id column leaves -1 as the id passed to the listener.
		try {
			listItemId = cursor.getInt(cursor.getColumnIndex(Audio.Media._ID));
		} catch (Exception e) {
			listItemId = -1;
		}
		// The final copies give the click handler this bind's id and position. The handler is
		// replaced on every bind, so a recycled row reports its current song.
		final int final_listItemId = listItemId;
		final int position = cursor.getPosition();
		ViewUtil.setOnClickListener(extra_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExtraListener != null)
					mExtraListener.onExtraButtonClick(v, final_listItemId, position);
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
		// when no extra listener is set.
		extra_btn.setVisibility(mExtraListener != null ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflator.inflate(R.layout.my_music_list_item_2_lite, parent, false);
		return view;
	}
}
