package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelvazo.common.view.AbsAlbumView;
import com.pelvazo.lyricplayer.library.R;

/**
 * Album image view whose data mode, caching, placeholder, reflection and loading behaviour come
 * from XML attributes.
 */
public class AlbumArtView extends AbsAlbumView {

	public AlbumArtView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumArtView(Context context) {
		this(context, null);
	}	
	
	/**
	 * Attributes are applied before the first reloadImage so the initial load already uses the
	 * styled settings.
	 */
	public AlbumArtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			loadStyleAttributes(attrs);
		}
		reloadImage();
	}

	private void loadStyleAttributes(AttributeSet attrs) {
		// Indices below follow the order of the AlbumArtView styleable; reordering the attributes
		// there shifts which value each call reads.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AlbumArtView);

		// what kind of data to display
		setDataMode(a.getInt(R.styleable.AlbumArtView_dataMode, 15));

		// Should we save remote images in our cache
		setSaveToCache(a.getBoolean(R.styleable.AlbumArtView_saveToCache, true));

		// what kind of image to display before we fetch an asynchronous image
		setDefaultImgResId(a.getResourceId(R.styleable.AlbumArtView_defaultImage, R.drawable.icon_generic_album_large));

		// show reflection
		setShowReflection(a.getBoolean(R.styleable.AlbumArtView_showReflection, false));
		
		// should we show no image at all while a new image is loading. 
		// This prevents the initial default picture from being seen when it automatically cycles between songs with images
		setShowNothingWhileLoading(a.getBoolean(R.styleable.AlbumArtView_showNothingWhileLoading, false));

		// The TypedArray must be recycled once read; it is not used after this.
		a.recycle();
	}
}
