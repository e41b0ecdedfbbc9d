package com.pelvazo.lyricplayer.android.fragments;

/**
 * Give hosted fragment opportunity to handle the action bar home button
 */
public interface IFragmentActionBarHomeButtonListener {
	/**
	 * @return true, if the home button was handled
	 */
	public boolean handleActionBarHomeButton();
}
