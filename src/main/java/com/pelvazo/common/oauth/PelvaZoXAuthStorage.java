/*
 * Where the PelvaZo API access token pair is kept.
 */
package com.pelvazo.common.oauth;

import android.content.Context;

public class PelvaZoXAuthStorage extends XAuthPairStorage {
	private static final String OAUTH_NAME_PREFIX = "com.pelvazo.oauth.";

	public PelvaZoXAuthStorage(Context appContext) {
		super(appContext);
	}

	@Override
	public String getPrefix() {
		return OAUTH_NAME_PREFIX;
	}
}
