package com.pelvazo.lyricplayer.android.fragments;

/**
 * Implemented by fragments that control whether the action bar is shown.
 */
public interface ActionBarVisibility {
	
	/**
	 * Let the Fragment decide, if the action bar in this fragment should be visible
	 */
	public boolean isActionBarAllowedByFragment();

}
