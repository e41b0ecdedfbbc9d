/*
 * Runnable queued after a failed or empty blog lookup; it restarts the post through submitPost.
 */
package com.pelvazo.lyricplayer.android.community.external;

final class BlogsRetryRunnable implements Runnable {
	final TumblrBlogsTask task;

	BlogsRetryRunnable(TumblrBlogsTask outerInst) {
		this.task = outerInst;
	}

	@Override
	public final void run() {
		//Retry
		task.fragment.submitPost();
	}
}
