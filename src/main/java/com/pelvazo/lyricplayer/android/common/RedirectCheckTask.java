/*
 * Follows redirects for a DialogFollowRedirects using the app's HTTP client, with a pattern that
 * matches any string containing "pelvazo.com", and hands the resolved URL back to the dialog.
 * detach() lets the dialog stop receiving results: once dialog is null, onResult does nothing.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.RedirectChecker;
import com.pelvazo.common.http.RedirectStep;

final class RedirectCheckTask extends RedirectChecker {

	private DialogFollowRedirects dialog;
	
	public RedirectCheckTask(DialogFollowRedirects dialog) {
		super(DialogFollowRedirects.getLib(dialog).getNetwork().getHttpClient());
		this.dialog = dialog;
		setPattern(".*tunewiki\\.com.*");
	}
	
	@Override
	protected void onResult(Object result) {
		RedirectStep res = (RedirectStep) result;

		// Results are dropped when the task was cancelled or the dialog was detached.
		if (!isTaskCancelled() && dialog != null)
		{
			Log.debug("DialogFollowRedirects::Task::onPostExecute: res[" + res + "]");

			String resStr = null;

			if (res != null && res.isSuccessful())
			{
				resStr = res.nextUrl;
			}

			// On a failed or missing step, null is passed, so an attached dialog always receives a
			// call.
			DialogFollowRedirects.setShortenedUri(dialog, resStr);
		}
	}
	
	/**
	 * Detaches the dialog so that results are no longer delivered to it.
	 */
	public void detach() {
		dialog = null;
	}
}
