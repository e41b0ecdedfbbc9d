package com.pelvazo.lyricplayer.android.fragments;

import android.view.KeyEvent;

/**
 * Lets a fragment see key presses before the activity handles them.
 */
public interface FragmentKeyListener {
	
	/**
	 * Lets the Fragment intercept Keys.
	 * @return True if handled, otherwise false to allow further dispatching
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

}
