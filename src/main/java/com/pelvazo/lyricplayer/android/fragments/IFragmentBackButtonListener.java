package com.pelvazo.lyricplayer.android.fragments;

/**
 * Lets a fragment consume the back button before default handling.
 */
public interface IFragmentBackButtonListener {
	/**
	 * 
	 * @return true, if the back button was handled, false, if the default back button
	 * action should happen.
	 */
	boolean handleBackButton();
}
