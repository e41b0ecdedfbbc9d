/*
 * Returns true for every long click, marking it consumed so no default long-press handling
 * follows.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.view.View;

final class LongClickConsumer implements View.OnLongClickListener {
	final TWWebView webView;

	LongClickConsumer(TWWebView webView) {
		this.webView = webView;
	}

	@Override
	public final boolean onLongClick(View v) {
		return true;
	}
}
