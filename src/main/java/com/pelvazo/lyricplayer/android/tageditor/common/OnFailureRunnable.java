/*
 * Delivers a false result from writeTags to callback.onFailure on the handler's thread; a null
 * callback is ignored.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

final class OnFailureRunnable implements Runnable {
	final private TagSaveCallback callback;
	final SaveTagsThread thread;

	OnFailureRunnable( SaveTagsThread thread, final TagSaveCallback callback) {
		this.thread = thread;
		this.callback = callback;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		if (callback != null) {
			callback.onFailure();
		}
		
	}
}
