/*
 * Value callback that ignores the delivered value and makes the held view pager fragment reload
 * its pages each time accept is called.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class ViewPagerReloadCallback implements ValueCallback { // begin class
																// ViewPagerReloadCallback
	final ModuleViewPagerFragment fragment;
	ViewPagerReloadCallback(ModuleViewPagerFragment f) {
		this.fragment = f;
	}

	@Override
	public void accept(Object arg0) {
		this.fragment.reloadPages();
	}
} // end class ViewPagerReloadCallback
