/*
 * Runnable that passes null to the fragment's songAdapter through b, so the adapter is left
 * holding no cursor.
 */
package com.pelvazo.lyricplayer.android.community.external;

final class ClearCursorRunnable implements Runnable {
	final PostFragment fragment;

	ClearCursorRunnable(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void run() {
		//Dispose of cursor
		fragment.songAdapter.b(null);								
	}
}
