/*
 * Concrete application that fills in the abstract base's hooks with fixed values. Version, key and
 * secret check the base's sandbox flag first and its tablet check second. The base reads them when
 * it first builds its API client, so they take effect only then.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.lyricplayer.android.common.AdNetworkAdapter;
import com.pelvazo.lyricplayer.android.common.AppConfigSettings;
import com.pelvazo.lyricplayer.android.common.ads.MoPubAdAgent;
import com.pelvazo.lyricplayer.android.connected.SongIdActivity;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenController;
import com.pelvazo.lyricplayer.android.obvefen.SessionMTW;


public class LyricPlayer 
extends LyricPlayerLib 
{
	@Override
	public final AdNetworkAdapter createAdAgent() {
		return new MoPubAdAgent();
	}
	
	@Override
	public final String getClientVersion() {
		// Sandbox runs report a separate client version string.
		return isSandbox()	? "3000" : "2002";
	}	

	@Override
	public final String getConsumerKey() {
		String consumerKey;
		// Sandbox takes precedence over tablet, so a sandbox tablet gets the sandbox key.
		if (isSandbox())
			consumerKey = "YOUR_CONSUMER_KEY_SANDBOX";
		else if (isTablet())
			consumerKey = "YOUR_CONSUMER_KEY_TABLET";
		else
			consumerKey = "YOUR_CONSUMER_KEY";

		return consumerKey;
	}
	
	@Override
	public final String getConsumerSecret() {
		String consumerSecret;
		// Uses the same precedence as the consumer key, so the key and secret always come from the
		// same branch.
		if (isSandbox())
			consumerSecret = "YOUR_CONSUMER_SECRET_SANDBOX";
		else if (isTablet())
			consumerSecret = "YOUR_CONSUMER_SECRET_TABLET";
		else
			consumerSecret = "YOUR_CONSUMER_SECRET";
		
		return consumerSecret;
	}
	
	public final String getAnalyticsId() {
		return "YOUR_ANALYTICS_ID";
	}

	@Override
	public final String getUpdateMode() {
		return AppConfigSettings.updateMode;
	}

	public final String getPlatformCode() {
		return "SMPA";
	}

	@Override
	public final ObveFenController getSessionTracker() {
		return new SessionMTW();
	}

	@Override
	public final Class<?> getStartActivityClass() {
		// This class is also the first page of the song-id pager.
		return SongIdActivity.class;
	}
}
