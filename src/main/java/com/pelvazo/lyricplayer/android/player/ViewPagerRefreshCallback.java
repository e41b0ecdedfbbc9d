/*
 * Value callback that, like ViewPagerReloadCallback, discards its argument and calls reloadPages
 * on the held fragment each time a value arrives.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class ViewPagerRefreshCallback implements ValueCallback { // begin class
																// ViewPagerRefreshCallback
	final ModuleViewPagerFragment fragment;

	ViewPagerRefreshCallback(ModuleViewPagerFragment a) {
		this.fragment = a;
	}

	@Override
	public void accept(Object arg0) {
		this.fragment.reloadPages();
	}
} // end class ViewPagerRefreshCallback
