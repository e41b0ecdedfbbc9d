/*
 * Keeps an access token pair in the app's shared preferences, under names that start with the
 * prefix of the service it belongs to.
 */
package com.pelvazo.common.oauth;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class XAuthPairStorage implements AccessPairStorage {
	private static final String PREFS_NAME = "oauth_access";

	private final SharedPreferences mPrefs;

	public XAuthPairStorage(Context appContext) {
		mPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public abstract String getPrefix();

	@Override
	public void saveAccessPair(AccessPair accessPair) {
		mPrefs.edit()
				.putString(getPrefix() + "token", accessPair.getKey())
				.putString(getPrefix() + "secret", accessPair.getSecret())
				.commit();
	}

	@Override
	public AccessPair readAccessPair() {
		return new AccessPair(mPrefs.getString(getPrefix() + "token", null),
				mPrefs.getString(getPrefix() + "secret", null));
	}
}
