/*
 * The API client that listener tasks hand to ApiTask: a PelvaZoProtocol built from a session's
 * OAuthCredentials key pairs. UserSession2 is one, so the session the host activity holds is the
 * client the tasks sign with.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.oauth.OAuthCredentials;

public abstract class ApiClient extends TwapiClient {

	protected ApiClient(OAuthCredentials apiPair, OAuthCredentials authPair, String deviceId, String appVersion,
			PelvaZoUser user, Context appContext) {
		super(new AccessPair(apiPair.getKey(), apiPair.getSecret()),
				new AccessPair(authPair.getKey(), authPair.getSecret()), deviceId, appVersion, user, appContext);
	}
}
