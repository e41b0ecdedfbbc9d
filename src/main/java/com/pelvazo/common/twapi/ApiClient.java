/*
 * The API client that listener tasks hand to ApiTask: a PelvaZoProtocol built from a session's
 * key pairs. UserSession2 is one, so the session the host activity holds is the client the tasks
 * sign with.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.oauth.AccessPair;

public abstract class ApiClient extends TwapiClient {

	protected ApiClient(AccessPair apiPair, AccessPair authPair, String deviceId, String appVersion,
			PelvaZoUser user, Context appContext) {
		super(apiPair, authPair, deviceId, appVersion, user, appContext);
	}
}
