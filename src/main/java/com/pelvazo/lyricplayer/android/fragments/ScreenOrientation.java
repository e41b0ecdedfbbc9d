package com.pelvazo.lyricplayer.android.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;

public interface ScreenOrientation {
	
    /**
     * Both values are ActivityInfo screen orientation flags, usable as return values.
     */
    public final static int ORIENTATION_UNSPECIFIED = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Android >= 2.3 allows reverseLandscape.
     */
    @SuppressLint("InlinedApi")
    public final static int ORIENTATION_LANDSCAPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? 
    		ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	/**
	 * Let the Fragment decide, what orientation it needs.
	 * @return One flag from ActivityInfo
	 */
	public int getFragmentScreenOrientation();
}
