/*
 * Reads the default image, progress display, disk caching and image URL from XML attributes into
 * the inherited remote image view, then starts loading the URL if one is set.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.pelvazo.common.view.RemoteImageViewAbs;
import com.pelvazo.lyricplayer.library.R;

public class RemoteImageView extends RemoteImageViewAbs {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteImageView);
		
		// -1 means no default image was given, and only a positive id is decoded.
		int img = typedArray.getResourceId(R.styleable.RemoteImageView_defaultImage, -1);
		if(img>0)
			setDefaultImageBitmap(BitmapFactory.decodeResource(context.getResources(), img));
		
		// Both options are on unless the layout turns them off.
		mShowLoading = typedArray.getBoolean(R.styleable.RemoteImageView_showProgress, true);
		mEnableFSCache = typedArray.getBoolean(R.styleable.RemoteImageView_cacheOnDisk, true);
		
		String url = typedArray.getString(R.styleable.RemoteImageView_imageUrl);
		// The URL is read before the typed array is recycled, because the array must not be used
		// after that.
		typedArray.recycle();
		if(url != null)
			setImageUrl(url,true);
		
	}
	
}
