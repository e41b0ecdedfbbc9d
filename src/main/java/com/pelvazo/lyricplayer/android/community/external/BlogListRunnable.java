/*
 * Builds the blog name list for sendPost from the share state: on success, just the keys of
 * tracks; otherwise a fixed first entry followed by any track keys, so that path never yields an
 * empty list.
 */
package com.pelvazo.lyricplayer.android.community.external;

import java.util.ArrayList;
import java.util.List;

final class BlogListRunnable implements Runnable {
	private final PostShareState blogs;
	final PostFragment fragment;

	BlogListRunnable(PostFragment outerInst, PostShareState blogs) {
		this.fragment = outerInst;
		this.blogs = blogs;
	}

	@Override
	public final void run() {
		List blogNames; 
		if (blogs.succeeded) {
			blogNames = new ArrayList(blogs.tracks.keySet());
		} else {
			blogNames = new ArrayList();
			blogNames.add("pelvazo");
			if (blogs.tracks != null) {
				blogNames.addAll(blogs.tracks.keySet());
			}
		}
		fragment.sendPost(blogNames);
	}
}
