/*
 * The application's API session (LyricPlayerLib.getTwApi): a UserSession2 over the consumer and
 * session key pairs, the stored user and the analytics that listens to request timing.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.oauth.AccessPair;

public class TwApi extends UserSession2 {

	private final WebAnalytics analytics;

	public TwApi(AccessPair authStore, AccessPair dataStore, String deviceId, String clientVersion,
			UserCredentials credential, Context context, WebAnalytics analytics) {
		super(authStore, dataStore, deviceId, clientVersion, credential, context, null);
		this.analytics = analytics;
	}

	@Override
	public WebAnalytics getAnalytics() {
		return analytics;
	}
}
