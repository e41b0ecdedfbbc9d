/*
 * Runs writeTags for one save off the caller's thread, then posts exactly one runnable to the
 * editor's handler: success on true, failure on false, and error on any exception.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import com.pelvazo.common.Log;

final class SaveTagsThread extends Thread {

	private final String path;
	private final ArtistSearchParams info;
	private final TagSaveCallback callback;
	final TagEditor owner;
	
	SaveTagsThread( TagEditor owner, final String path, ArtistSearchParams info, final TagSaveCallback callback) {
		this.owner = owner;
		this.path = path;
		this.info = info;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
        super.run();

        try {
			if (owner.writeTags(path, info)) {
				owner.handler.post(new OnSuccessRunnable(this, callback));
			}
			else {
				owner.handler.post(new OnFailureRunnable(this, callback));
			}
			
			
		} catch (Exception e) {
			// Catching Exception keeps an unexpected runtime error from ending the thread without
			// the callback being told.
			Log.verboseWithThrowable("Failed to save tag info", e);
			owner.handler.post(new OnErrorRunnable(this,callback));
		}
	}
	
	
	
}
