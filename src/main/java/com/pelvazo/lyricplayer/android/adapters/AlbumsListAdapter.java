/*
 * Binds album rows from a media cursor into list or grid item views, showing album name, artist, a
 * pluralised song count and optional album art. The artist id given to the constructor scopes the
 * filter re-query, picks the song-count column in bindView and picks the list layout in newView.
 * Each row's extra button reports that row's album id and cursor position to the listener supplied
 * at construction. The grid and album-art flags are read only when views are inflated or bound, so
 * set them before rows appear.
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
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.library.R;

/**
 * A Cursor adapter that manages the list items for Albums in a specific artist,
 * or all albums from all artists.
 * 
 */
public class AlbumsListAdapter extends ScrollableCursorAdapter {

	private final LayoutInflater mInflator;
	private ListItemExtraSelectedListener mExtraListener = null;

	/**
	 * Above zero means one artist's albums: bindView then reads numsongs_by_artist, and list mode
	 * uses the two-line layout. Zero or below means all albums.
	 */
	private final int mArtistId;

	/**
	 * Read only in newView, so changing it affects only rows inflated afterwards.
	 */
	private boolean mIsGridAdapter;
	
	public void setIsGridAdapter(boolean b) {
		mIsGridAdapter = b;
	}

	public AlbumsListAdapter(final Context context, int artistId, ListItemExtraSelectedListener listener,
			LayoutInflater inflater, Cursor documentCursor) {
		
		super(context, documentCursor, true, "album");
		mInflator = inflater;
		mArtistId = artistId;
		mExtraListener = listener;

		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The filter re-query keeps the same artist scope and narrows it by the typed
				// text.
				return MediaCursorFetcher.getAlbums(context, mArtistId, constraint.toString());
			}
		});
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AlbumArtView albumArt = (AlbumArtView)view.findViewById(R.id.albumcover);
		TextView line1 = (TextView)view.findViewById(R.id.text1);
		TextView line2 = (TextView)view.findViewById(R.id.text2);
		TextView line3 = (TextView)view.findViewById(R.id.text3);
		
		String albumName = cursor.getString(cursor.getColumnIndex("album"));
		String artistName = cursor.getString(cursor.getColumnIndex("artist"));
		// For example, with mArtistId 12 the count comes from numsongs_by_artist; with 0 it comes
		// from numsongs.
		int songs = cursor.getInt(cursor.getColumnIndex((mArtistId > 0) ? "numsongs_by_artist" : "numsongs"));
		// Invalid metadata is replaced by a localized placeholder before use, so both the art
		// lookup and the text use the placeholder.
		if (!MediaStoreUtils.isStringValidMetaData(albumName))
			albumName = context.getString(R.string.unknown_album);
		if (!MediaStoreUtils.isStringValidMetaData(artistName))
			artistName = context.getString(R.string.unknown_artist);
		String numSongs = context.getResources().getQuantityString(R.plurals.N_songs, songs, songs);
		
		// Stays -1 if the _id lookup or read throws; the art request and the click callback then
		// receive -1.
		int albumId = -1;
        try {
            albumId = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {}
		
		// The Song only carries album, artist and id so the art view has something to look up a
		// cover with.
		Song song = new Song();
		song.album = albumName;
		song.artist = artistName;
		song.album_id = albumId;
		
		// Passing null when art is disabled also clears a cover left on a recycled row.
		if (!mAlbumArtDisabled)
			albumArt.setSong(song);
		else albumArt.setSong(null);
		
        line1.setText(albumName);
		
		// Only layouts with a third line show artist and count separately; otherwise the count
		// takes the second line and the artist is not shown.
		if (line3 != null) {
			line2.setText(artistName);
			line3.setText(numSongs);
		} else {
			line2.setText(numSongs);
		}
		
		final ImageView extraButton = (ImageView)view.findViewById(R.id.extra_btn);
		// Copied into finals so the click reports this bind's values, even after the view is
		// recycled for another row.
		final int listItemId = albumId;		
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
		int layoutRes = R.layout.my_music_list_item_3;
		
		// Grid mode takes priority; the artist-scoped list layout applies only to list mode.
		if (mIsGridAdapter) {
			layoutRes = R.layout.my_music_grid_item_2;
		} else {
			if (mArtistId > 0)
				layoutRes = R.layout.my_music_list_item_2;
		}
		
		View view = mInflator.inflate(layoutRes, parent, false);

		AlbumArtView albumArt = (AlbumArtView)view.findViewById(R.id.albumcover);
		albumArt.setVisibility(View.VISIBLE);
		albumArt.setRequestLayoutOnUpdate(false);
		return view;
	}

	@Override
	protected String getFastScrollPrefixes() {
		return getContext().getString(R.string.fastscroll_stop_prefixes);
	}
	
	/**
	 * Declared here but read in bindView; a change shows only as rows are rebound.
	 */
	private boolean mAlbumArtDisabled = false;
	public void setDisableAlbumArt(boolean b) {
		mAlbumArtDisabled = b;
	}
}
