/*
 * Caches one PelvaZoApiCredentials built from the user's uuid and the configured API key and
 * secret.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.model.PelvaZoApiCredentials;

public class PelvaZoApiCredentialsFactory {
	private static PelvaZoApiCredentials sApiCredentials = null;

	public synchronized static PelvaZoApiCredentials getCredentials(Context context) {
		String uuid = User.getInstance(context.getApplicationContext()).getUuid();
		String apiKey = AbsAppConfigSettings.getInstance().getApiKey();
		String apiPass = AbsAppConfigSettings.getInstance().getApiSecret();
		
		// TextUtils.equals treats two nulls as equal, so the instance is replaced only when one of
		// the three values actually changes. For example, a new user uuid gives a new object,
		// while the same values keep the old one.
		if(sApiCredentials == null || !TextUtils.equals(uuid, sApiCredentials.getUuid())
				   || !TextUtils.equals(apiKey, sApiCredentials.getApiKey())
                   || !TextUtils.equals(apiPass, sApiCredentials.getApiPass()))
		{
		    sApiCredentials = new PelvaZoApiCredentials(uuid, apiKey, apiPass);
		}

		return sApiCredentials;
	}	
}
