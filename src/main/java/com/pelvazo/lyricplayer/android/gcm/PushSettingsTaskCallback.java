/*
 * Handles the push-settings reply: success sets OK, records analytics and stops the service;
 * failure sends GCM UNREGISTER and sets RETRYABLE_ERROR.
 */
package com.pelvazo.lyricplayer.android.gcm;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.task.PushSettingsTask;

final class PushSettingsTaskCallback extends PushSettingsTask {
	final GcmRegistrationService service;

	PushSettingsTaskCallback(GcmRegistrationService service, UserSession2 session) {
		super(session);
		this.service = service;
	}

	@Override
	public final void onPostExecute(Object obj) {
		ApiStdResult r = (ApiStdResult) obj;

		// only do something if this is really our response
		if (isCancelled() == false) {
			// Cleared first so setState's cancelPushSettingsTask skips this finishing task.
			service.pushSettingsTask = null;

			if (r != null && r.success) {
				Log.debug("GcmRegistrationService::startGcmSettings::onPostExecute: succeeded");

				service.setState(GcmStatus.OK);
				// Built after OK is set, which still keeps address and id.
				String description = "startGcmSettings ["+service.getStateDescription()+"]";
				service.analytics().trackBackgroundEvent("GCM", "GCM Success", description);

				service.stopSelf();

			} else {
				Log.debug("GcmRegistrationService::startGcmSettings::onPostExecute: failed: r="
						+ (r != null ? "err=" + r.errorCode + " msg[" + r.message + "]" : "null"));

				// Failure removes the GCM registration so no id stays registered that the server
				// does not know.
				service.startUnregistration();
				// Built before RETRYABLE_ERROR, which clears address and id.
				String description = "startGcmSettings ["+service.getStateDescription()+"]";
				service.analytics().trackBackgroundEvent("GCM", "GCM Error", description);
				service.setState(GcmStatus.RETRYABLE_ERROR);
			}
		}
	}
}
