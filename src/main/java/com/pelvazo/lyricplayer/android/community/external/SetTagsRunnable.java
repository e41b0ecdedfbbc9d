/*
 * Runnable that holds a list of blog names and hands it to the fragment's sendPost, deferring that
 * call until the runnable is run.
 */
package com.pelvazo.lyricplayer.android.community.external;

import java.util.List;

final class SetTagsRunnable implements Runnable {
	private final List blogNames;
	final PostFragment fragment;

	SetTagsRunnable(PostFragment outerInst, List blogNames) {
		this.fragment = outerInst;
		this.blogNames = blogNames;
	}

	@Override
	public final void run() {
		fragment.sendPost(this.blogNames);
	}
}
