/*
 * Binds artist rows from a media cursor, showing the name and combined album and song counts, and
 * in grid mode an artist image loaded from a URL. Filtering re-queries artists by the typed text
 * and stores that text, so callers can read it back through getLastFilter. The extra button
 * reports the row's artist id and position to the listener. The grid flag chooses both the
 * inflated layout and whether an image is bound, so set it before rows are created.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.adapters.ScrollableCursorAdapter;
import com.pelvazo.common.loader.GenericImageLoaderHelper;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

public class ArtistListAdapter extends ScrollableCursorAdapter {

	/**
	 * Null until the first filter runs, then holds the most recent constraint text.
	 */
	private String mLastFilter = null;
	private final LayoutInflater mInflator;
	private ListItemExtraSelectedListener mExtraListener = null;
	private boolean mIsGridAdapter;

	public ArtistListAdapter(final Context context, ListItemExtraSelectedListener listener,
			LayoutInflater inflator, Cursor fillCursor) {
		super(context, fillCursor, true, "artist");
		mInflator = inflator;
		mExtraListener = listener;
		
		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Stored before the query runs, so it reflects the text even if the query yields
				// no rows.
				setLastFilter(constraint.toString());
				return MediaCursorFetcher.getArtists(context, constraint.toString());
			}
		});
	}
	
	public void setIsGridAdapter(boolean b) {
		mIsGridAdapter = b;
	}
	
	protected LayoutInflater getInflator() {
		return mInflator;
	}

	public void setLastFilter(String s) {
		mLastFilter = s;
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
		TextView line1 = (TextView)view.findViewById(R.id.text1);
		TextView line2 = (TextView)view.findViewById(R.id.text2);
		
		String artistName = cursor.getString(cursor.getColumnIndex("artist"));
		int albums = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
		int songs = cursor.getInt(cursor.getColumnIndex("number_of_tracks"));
		
		if (!MediaStoreUtils.isStringValidMetaData(artistName))
			artistName = context.getString(R.string.unknown_artist);

		// The image view is looked up only in grid mode, matching the grid layout chosen in
		// newView. The URL uses the resolved name, so an invalid artist requests art for the
		// unknown-artist placeholder.
		if (mIsGridAdapter) {
			RemoteImageView3 img = (RemoteImageView3)view.findViewById(R.id.artist_image);
			
			img.setUrl(GenericImageLoaderHelper.getUrlArtistArt(artistName, AvatarSize.MEDIUM));
		}
		
		String numAlbums = context.getResources().getQuantityString(R.plurals.N_albums, albums, albums);
		String numSongs = context.getResources().getQuantityString(R.plurals.N_songs, songs, songs);
        line1.setText(artistName);
		// Both plural strings are joined with one space on a single line.
		line2.setText(numAlbums + " " + numSongs);
		
		final ImageView extraButton = (ImageView)view.findViewById(R.id.extra_btn);
		// Stays -1 if the _id lookup or read throws, and the click callback then reports -1.
		int artistId = -1;
        try {
            artistId = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {}		
		final int listItemId = artistId;
		// Captured at bind time so each click reports the position this view showed when it was
		// bound.
		final int position = cursor.getPosition();
		ViewUtil.setOnClickListener(extraButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExtraListener != null) {
					mExtraListener.onExtraButtonClick(v, listItemId, position);
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Grid mode uses the artist grid item; otherwise the lighter two-line list item is used.
		View view = mInflator.inflate(mIsGridAdapter ? R.layout.my_music_grid_artist_item : R.layout.my_music_list_item_2_lite, parent, false);
		return view;
	}
}
