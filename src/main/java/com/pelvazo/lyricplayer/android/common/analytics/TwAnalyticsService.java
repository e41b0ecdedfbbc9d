/*
 * Background sender of the reports that PelvaZoAnalytics starts it with: the Intent action is the
 * report's numeric code and the extras hold its fields. Each report is tagged, with its fields as
 * attributes, on the app's Localytics analytics session (a stand-in in this build).
 */
package com.pelvazo.lyricplayer.android.common.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.localytics.android.LocalyticsSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TwAnalyticsService extends IntentService {

	private static final String LOCALYTICS_KEY = "YOUR_LOCALYTICS_KEY";

	private LocalyticsSession mSession;

	public TwAnalyticsService() {
		super("TwAnalyticsService");
	}

	/**
	 * Copies the map into a HashMap, which a Bundle can carry as a Serializable.
	 */
	public static HashMap<String, String> mapToExtras(Map<String, String> map) {
		return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSession = new LocalyticsSession(getApplicationContext(), LOCALYTICS_KEY);
		mSession.open();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String code = intent.getAction();
		Bundle extras = intent.getExtras();
		if (code == null || extras == null) {
			return;
		}
		Map<String, String> attributes = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					attributes.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			} else if (value instanceof Serializable) {
				attributes.put(key, String.valueOf(value));
			}
		}
		mSession.tagEvent("report " + code, attributes);
		mSession.upload();
	}

	@Override
	public void onDestroy() {
		mSession.close();
		mSession.upload();
		super.onDestroy();
	}
}
