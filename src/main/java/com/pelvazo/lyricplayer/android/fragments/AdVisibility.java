package com.pelvazo.lyricplayer.android.fragments;

/**
 * Implemented by fragments that control whether an ad is shown.
 */
public interface AdVisibility {
	
	/**
	 * Let the Fragment decide, if the ad in this fragment should be visible.
	 */
	public boolean isAdAllowedByFragment();

}
