/*
 * Runnable queued when a Tumblr share ends with an unexpected response code; it calls shareTumblr
 * again on the task's fragment with the same blogs state and upload request it was given.
 */
package com.pelvazo.lyricplayer.android.community.external;

final class TumblrShareRetryRunnable implements Runnable {
	private final PostShareState blogs;
	private final PostUploadState tumblrReq;
	final TumblrShareTask task;

	TumblrShareRetryRunnable(TumblrShareTask outerInst, PostShareState blogs, PostUploadState tumblrReq) {
		this.task = outerInst;
		this.blogs = blogs;
		this.tumblrReq = tumblrReq;
	}

	@Override
	public final void run() {
		//Try again anyway
		task.fragment.shareTumblr(blogs, tumblrReq);
	}
}
