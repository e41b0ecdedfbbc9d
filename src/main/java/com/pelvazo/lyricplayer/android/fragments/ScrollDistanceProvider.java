/*
 * Supplies a scroll distance; the implicitly static final default is 6 from Gingerbread onward and
 * 0 before it.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.annotation.SuppressLint;
import android.os.Build;

public interface ScrollDistanceProvider {
	@SuppressLint("InlinedApi")
	int defaultScrollDistance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
			6 :
			0;

	int getScrollDistance();
}
