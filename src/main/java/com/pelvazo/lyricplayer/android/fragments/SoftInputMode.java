/*
 * Lets a fragment choose its window soft input mode, returned as one of these constants.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.annotation.SuppressLint;
import android.view.WindowManager;

public interface SoftInputMode {

	public final static int MODE_UNSPECIFIED = 0;
	/**
	 * Same bit as the window adjust-resize flag.
	 */
	public final static int MODE_RESIZE = 1 << 4;
	/**
	 * Keyboard always hidden and window never adjusted.
	 */
	@SuppressLint("InlinedApi")
	public final static int MODE_NO_KEYBOARD = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
	
	/**
	 * 
	 * @return SoftInputModes defined in SoftInputMode-Interface.
	 */
	 int getFragmentSoftInputMode();
}
