/*
 * Fills one carousel card with an album's position, name, artist, track count and cover art. The
 * constructor that takes a parent inflates the card layout and stores the context that setData
 * later uses for string lookups, so setData relies on that constructor having run.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.view.AlbumSlideViewAbs;
import com.pelvazo.lyricplayer.android.R;

public class AlbumSlideView extends AlbumSlideViewAbs {
	private Context mContext;

	public AlbumSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumSlideView(Context context, ViewGroup parent) {
		super(context);
		mContext = context;
		inflate(context, R.layout.album_in_carousel, this);
		mThumbnail = (ImageView) findViewById(R.id.albumart);
	}

	public void setData(AlbumInfo album, int indexOfAlbum, int count, OnClickListener onPreviewClickListener, OnClickListener onBuyClickListener) {
		TextView tv = (TextView) findViewById(R.id.index_of);
		// indexOfAlbum is zero-based, so the first of five albums is shown with the numbers 1 and
		// 5.
		tv.setText(String.format(mContext.getString(R.string.format_str_of_str), indexOfAlbum + 1, count));

		tv = (TextView) findViewById(R.id.album_name);
		tv.setText(album.album);

		tv = (TextView) findViewById(R.id.artist_name);
		tv.setText(album.artist);

		tv = (TextView) findViewById(R.id.number_of_songs);
		// tracks_num is used both to pick the plural form and as the number that is formatted.
		tv.setText(mContext.getResources().getQuantityString(R.plurals.N_songs, album.tracks_num, album.tracks_num));

		// A null listener leaves the button's current listener in place rather than clearing it.
		if (null != onPreviewClickListener) {
			Button v = (Button) findViewById(R.id.preview);
			v.setOnClickListener(onPreviewClickListener);
		}

		if (null != onBuyClickListener) {
			Button v = (Button) findViewById(R.id.buy);
			v.setOnClickListener(onBuyClickListener);
		}

		setThumbnail(album);
	}

	private void setThumbnail(AlbumInfo album) {
		// Without a cached bitmap the generic album icon is set, so an earlier cover is never left
		// on the card.
		Bitmap image = album.cached_album_art;
		if (null != image) {
			mThumbnail.setImageBitmap(image);
		} else {
			mThumbnail.setImageResource(R.drawable.icon_generic_album_list);
		}
	}

}
