/*
 * Callbacks shared by LoginCallback and ResultCallback: onStart runs before a request is passed
 * on, and onError carries a code, a message and a wrapping exception.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * base interface for the gigya callbacks
 */
public interface GigyaCallback {
	
	public void onStart();
	
	public void onError(int code, String message, Exception ex);
}
