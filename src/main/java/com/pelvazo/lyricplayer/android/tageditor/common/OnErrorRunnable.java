/*
 * Reports an exception thrown during the save through callback.onFailure as well, so callers see
 * errors and ordinary failures alike. A null callback is ignored.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

final class OnErrorRunnable implements Runnable {
	final private TagSaveCallback callback;
	final SaveTagsThread thread;

	OnErrorRunnable( SaveTagsThread thread, final TagSaveCallback callback) {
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
