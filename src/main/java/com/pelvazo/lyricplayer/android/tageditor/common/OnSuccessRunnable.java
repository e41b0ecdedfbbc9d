/*
 * Delivers a successful save to callback.onSuccess on the handler's thread; a null callback is
 * ignored.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

final class OnSuccessRunnable implements Runnable {
	final private TagSaveCallback callback;
	final SaveTagsThread thread;

	OnSuccessRunnable(SaveTagsThread thread, final TagSaveCallback callback) {
		this.thread = thread;
		this.callback = callback;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		if (callback != null) {
			callback.onSuccess();
		}
		
	}
}
