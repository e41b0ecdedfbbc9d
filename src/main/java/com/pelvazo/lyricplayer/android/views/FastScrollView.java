package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the fast-scroll frame around a list; the work is done by
 * com.pelvazo.common.view.FastScrollView.
 */
public class FastScrollView extends com.pelvazo.common.view.FastScrollView {

	public FastScrollView(Context context) {
		super(context);
	}

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
