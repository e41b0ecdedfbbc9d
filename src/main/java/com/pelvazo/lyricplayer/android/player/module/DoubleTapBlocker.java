/*
 * Swallows double taps by reporting both the double-tap and the double-tap event callbacks as
 * handled.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapBlocker extends GestureDetector.SimpleOnGestureListener {
	
	final TWWebView webView;
	
	DoubleTapBlocker(TWWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		// True marks each event in the gesture as consumed.
		return true;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return true;
	}
}
