/*
 * The protocol type that song detail tasks take: a PelvaZoProtocol with no analytics. ApiClient,
 * and so UserSession2, is one.
 */
package com.pelvazo.common.twapi;

import android.content.Context;

import com.pelvazo.common.oauth.AccessPair;

public abstract class TwapiClient extends PelvaZoProtocol {

	protected TwapiClient(AccessPair apiPair, AccessPair authPair, String deviceId, String appVersion,
			PelvaZoUser user, Context appContext) {
		super(apiPair, authPair, deviceId, appVersion, user, appContext, null);
	}
}
