/*
 * Gets the media url from the owner's UrlProvider on a background thread, then waits up to 15000
 * ms on the owner's surfaceLock for a video surface. Back on the completion callback, it hands the
 * url to owner.loadUrl or turns a missing url, an invalid surface or a failed load into owner.fail
 * with a matching error code. The owner's loadTask field must point at this task until it
 * completes, and releasePlayer cancels it through that field.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;
import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.task.AsyncTaskBase;

/**
 * Utility class used to asynchronously load a url (invoked by the MediaPlaybackController.load method)
 *
 */
final class UrlLoadTask extends AsyncTaskBase {
	
	/* Constants */
	/**
	 * Maximum time we'll wait (ms) for the surface to become available. Initialization paths may cause the
	 * surface view to initialize on a different thread, so we'll wait a bit for it.
	 */
	private final static int SURFACE_INIT_TIMEOUT = 15000;
	
	/* Member Variables */
	final MediaPlaybackController owner;
	
	/* URL Loading */
	private String url = null;
	
	UrlLoadTask(MediaPlaybackController owner) {
		this.owner = owner;
	}
	
	/**
	 * Performs the url fetch on a background thread
	 */
	@Override
	public final Object runInBackground(Object... args) {
		// Fetch the URL from the media url provider and wait for the surface
		return fetchUrl();
	}

	/**
	 * Triggers completion callback in place of execute
	 */
	@Override
	protected final void onPostExecute(Object o) {
		// fetchUrl always returns null, so the cast to Void cannot fail.
		super.onPostExecute((Void) o);
		
		// A cancelled task was replaced or stopped by releasePlayer and must not touch the player.
		if (isCancelled()) return;
		
		// Cleared so a later releasePlayer does not try to cancel a finished task.
		AssertUtils.check(owner.loadTask == this);
		owner.loadTask = null;
		
		// Initiate the actual load operation if we retrieved the url
		if (url == null) {
			Log.error(MediaPlaybackController.TAG, "MediaPlayer: Failed to obtain media url");
			
			// Notify the failure
			owner.fail(MediaPlaybackController.ERROR_URL_FETCH_FAILED);
		}
		else {
			// Do not load the player until the view is visible
			if (owner.surfaceHolder != null && !owner.surfaceHolder.getSurface().isValid()) {
				// The surface is still invalid after the wait, so the load fails with
				// ERROR_SURFACE_FAILED; without a holder (audio only) the url is loaded directly.
				Log.error(MediaPlaybackController.TAG, "MediaPlayer: Video surface is not ready");
				
				// Notify the failure
				owner.fail(MediaPlaybackController.ERROR_SURFACE_FAILED);
			}
			// Load the media url, resumingPosition and play as required
			else {
				// A url that was obtained but could not be prepared is still reported as
				// ERROR_URL_FETCH_FAILED.
				if (!owner.loadUrl(url)) {
					Log.error(MediaPlaybackController.TAG, "MediaPlayer: Failed to load url: " + url);
					
					// Notify the failure
					owner.fail(MediaPlaybackController.ERROR_URL_FETCH_FAILED);
				}
			}
		}
	}

	private Void fetchUrl() {
		// Taken before getUrl, so time spent in the provider counts against the surface timeout:
		// if getUrl takes 4000 ms, the wait below is at most 11000 ms, and after 15000 ms or more
		// there is no wait.
		long startTime = System.currentTimeMillis();
		
		try {
			// Populate the resource url
			url = owner.urlProvider.getUrl();
		}
		catch (Exception e) {
			// Log the failure and give up
			Log.error(MediaPlaybackController.TAG, "MediaPlayer: Failed to obtain media url: " + e);
			// url stays null, and onPostExecute reports ERROR_URL_FETCH_FAILED.
			return null;
		}
		
		// Don't load a new URL until the surface is ready
		synchronized (owner.surfaceLock) {
			// Checking validity while holding the lock ensures that a surfaceCreated notify cannot
			// slip in between the check and the wait.
			if (owner.surfaceHolder != null && !owner.surfaceHolder.getSurface().isValid()) {
				long elapsed = System.currentTimeMillis() - startTime;
				// The elapsed >= 0 test skips the wait if the wall clock went backwards.
				if (elapsed >= 0 && elapsed < (long)SURFACE_INIT_TIMEOUT)
					try {
						// A single wait ends on notify, on timeout or on a spurious wakeup;
						// onPostExecute checks the surface again instead of looping here.
						owner.surfaceLock.wait((long)SURFACE_INIT_TIMEOUT - elapsed);
					}
					catch (InterruptedException e) {
						// Ignore interruption
					}
			}
		}		
		return null;
	}
}
