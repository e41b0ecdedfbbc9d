/*
 * Runnable queued after a failed upload; it restarts the whole post by calling submitPost on the
 * callback's fragment.
 */
package com.pelvazo.lyricplayer.android.community.external;

final class RetryTaskRunnable implements Runnable {
	final TaskResultCallback callback;

	RetryTaskRunnable(TaskResultCallback outerInst1) {
		this.callback = outerInst1;
	}

	@Override
	public final void run() {
		//Retry
		callback.fragment.submitPost();
	}
}
