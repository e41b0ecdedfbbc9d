/*
 * Album art view that copies its XML style attributes into the base class settings and supplies
 * the app name from resources. Every constructor funnels into the three-argument one, which loads
 * attributes only when an attribute set is given, so instances built in code keep the base class
 * defaults.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelvazo.common.view.AlbumViewAbs;
import com.pelvazo.lyricplayer.android.R;

public class AlbumView extends AlbumViewAbs {

	private int mDefaultAlbumArtResId = 0;

	public AlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (null != attrs) {
			loadStyleAttributes(attrs);
		}
	}

	public AlbumView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumView(Context context) {
		this(context, null);
	}

	@Override
	protected String getAppName() {
		return getContext().getString(R.string.app_name);
	}

	/**
	 * Attributes that are not set fall back to the values shown: cache saving on, reflection off,
	 * and no_coverart as the default art.
	 */
	protected void loadStyleAttributes(AttributeSet attrs) {
		// The TypedArray is recycled after use.
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				com.pelvazo.lyricplayer.library.R.styleable.AlbumView);
		// attribute indices: 0 data mode, 1 save cache, 2 default art, 3 reflection flag
		setDataModeFlag(ta.getInt(R.styleable.AlbumView_dataMode, 3));
		setSaveCache(ta.getBoolean(R.styleable.AlbumView_saveToCache, true));
		setDefaultArtResId(ta.getResourceId(R.styleable.AlbumView_defaultImage,
				R.drawable.no_coverart));
		setReflectionShowFlag(ta.getBoolean(
				R.styleable.AlbumView_showReflection, false));
		ta.recycle();
	}
}
