/*
 * Rebuilds the library tab's pages when the music data changes, but only when isDeferredLoad
 * reports that the shown pages no longer match.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.media.MediaDataListener;

final class MusicStateListener implements MediaDataListener {

	final ViewPagerFragmentMyMusic fragment;
	
	MusicStateListener(ViewPagerFragmentMyMusic fragment) {
		this.fragment = fragment;
	}
	
	
	@Override
	public final void onMusicChanged() {
		if (fragment.isDeferredLoad()) {
			fragment.getViewPagerManager().updatePages(fragment, fragment.createPageState(), 0);
		}
	}
	
}
