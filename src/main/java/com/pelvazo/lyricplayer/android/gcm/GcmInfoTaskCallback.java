/*
 * Handles the sender-address result on the main thread, storing it on the service and starting GCM
 * registration, or setting RETRYABLE_ERROR.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

final class GcmInfoTaskCallback extends GcmInfoTask {
	final GcmRegistrationService service;

	GcmInfoTaskCallback(GcmRegistrationService service, UserSession2 session,
			PelvaZoAnalytics analytics) {
		super(session, analytics);
		this.service = service;
	}

	@Override
	public final void onPostExecute(Object obj) {
		String senderAddress = (String) obj;

		// only do something if this is really our response
		if (isCancelled() == false) {
			// Cleared first so the state change in startRegistration does not cancel this task.
			service.gcmInfoTask = null;

			if (TextUtils.isEmpty(senderAddress)) {
				Log.debug("GcmRegistrationService::startGetGcmInfo::onPostExecute: failed");
				service.setState(GcmStatus.RETRYABLE_ERROR);
			} else {
				Log.debug("GcmRegistrationService::startGetGcmInfo::onPostExecute: addr["
						+ senderAddress + "]");

				service.twServiceAddress = senderAddress;
				// A new sender restarts the retry backoff at its smallest step.
				service.retryDelaySeconds = 0;

				// Saved now because startRegistration's state change may not save if it fails
				// first.
				service.savePreferences();

				service.startRegistration();
			}
		}
	}
}
