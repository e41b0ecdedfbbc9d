/*
 * Interface for receiving a key code with its KeyEvent and returning a boolean result.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.view.KeyEvent;

public interface KeyEventHandler {

	/**
	 * @param keyCode one of possible numeric values that identifies key.
	 * @param event the key event.
	 */
	boolean onKeyEvent(int keyCode, KeyEvent event);
}
