/*
 * Sends each touch on the web view to its gd member and lets that call's result decide whether the
 * touch is consumed.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
	final TWWebView webView;
	
	TouchForwarder(TWWebView webView) {
		this.webView = webView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Let the gesture detector swallow double taps.
		return webView.gd.onTouchEvent(motionEvent);
	}
}
