package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.AlbumViewAbs;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.AlbumView;

import java.util.HashSet;
import java.util.Set;

/**
 * The album grid of AlbumArtManagerActivity over a MediaCursorFetcher.getAlbums cursor: one cell
 * per album (its row id is the album id) with the cover found on the device, and a spinner over
 * the albums whose art the album art downloader is fetching.
 */
public class AlbumGridAdapter extends CursorAdapter {

	private final Set<Integer> mLoading = new HashSet<Integer>();

	public AlbumGridAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
	}

	public void setIsLoading(int albumId, boolean loading) {
		if (loading) {
			mLoading.add(albumId);
		} else {
			mLoading.remove(albumId);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Song song = new Song();
		song.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
		song.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
		int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));

		((TextView) view.findViewById(R.id.text1)).setText(song.album);
		// The downloader fetches from the network; the cell shows what the device holds.
		AlbumView cover = (AlbumView) view.findViewById(R.id.albumcover);
		cover.setDataModeFlag(AlbumViewAbs.DATA_MODE_LOCAL);
		cover.setSong(song);
		view.findViewById(R.id.progress_loading).setVisibility(mLoading.contains(albumId) ? View.VISIBLE : View.GONE);
	}
}
