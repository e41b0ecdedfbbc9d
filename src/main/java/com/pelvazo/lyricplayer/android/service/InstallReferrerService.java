/*
 * Handles an install referrer string. Any onboarding_url parameter is moved into preferences, and
 * the remaining referrer is reported on a background task: once to analytics and then to two
 * conversion-tracking endpoints over HTTP GET. The task stops the service after both requests.
 */
package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InstallReferrerService extends Service {
	private static final String INMOB_ADVERTISER_ID = "YOUR_ADVERTISER_ID";

	public static final String KEY_REFERRER = "referrer";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra is treated as empty, so the onboarding step is skipped and an empty
		// referrer is still reported.
		String referrer = intent.getStringExtra(KEY_REFERRER);
		if (referrer == null) {
			referrer = "";
		}

		if (referrer.contains("onboarding_url")) {
			final String[] pairs = referrer.split("&");
			final List<String> others = new ArrayList<String>();
			for (String pair : pairs) {
				if (pair.contains("onboarding_url")) {
					String[] keyValue = pair.split("=");
					// A value that contains '=' splits into more than two parts and is not stored,
					// although the pair is still dropped from the referrer.
					if (keyValue.length == 2) {
						getLyricPlayer()
								.getPreferences()
								.setCustomOnboardingUrl((Uri.decode(keyValue[1])));
					}
				} else {
					others.add(pair);
				}
			}
			referrer = StringUtils.implode(others, "&");
		}

		new ConversionTrackingTask(getLyricPlayer().getAnalytics(), this,
				referrer).execute();

		// START_STICKY_COMPATIBILITY gives no guarantee that the command is redelivered after the
		// process is killed.
		return Service.START_STICKY_COMPATIBILITY;
	}

	private LyricPlayerLib getLyricPlayer() {
		return (LyricPlayerLib) getApplication();
	}

	private static class ConversionTrackingTask extends
			AbsAsyncTask<Void, Void, Void> {
		private final Context mContext;
		private final String mReferrer;
		private PelvaZoAnalytics mAnalytics;

		public ConversionTrackingTask(PelvaZoAnalytics analytics,
				Context context, String referrer) {
			super();
			mAnalytics = analytics;
			// Keeps the application context rather than the service instance, which is also what
			// stopService below is called on.
			mContext = context.getApplicationContext();
			mReferrer = referrer;
		}

		@Override
		protected Void doInBackground(Void... params) {
			final String appName = "com.pelvazo.lyricplayer.android";

			Log.d("InstallReferrerService: sending tracking info");

			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("referrer", mReferrer);
			// The analytics event is logged first, whatever the outcome of the HTTP requests.
			mAnalytics.logEvent("install_referrer", map);

			// Each request has its own try, so a failure in the first does not skip the second;
			// errors are only logged.
			try {
				Uri.Builder ub = Uri.parse(
						"http://track-m.mobclix.com/ads/receiver.php")
						.buildUpon();

				ub.appendQueryParameter("referrer", mReferrer);
				ub.appendQueryParameter("package", appName);
				String url = ub.build().toString();

				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet request = new HttpGet(url);
					httpClient.execute(request);
				} finally {
					// The connection manager is shut down in finally, so connections are released
					// even when execute throws; the response body is never read.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				Log.e("ConversionTrackingTask::doInBackground", e);
			}

			try {
				Uri.Builder ub = Uri.parse(
						"http://ma.mkhoj.com/downloads/trackerV1")
						.buildUpon();

				ub.appendQueryParameter("adv_id", INMOB_ADVERTISER_ID);
				ub.appendQueryParameter(
						"udid",
						Settings.System.getString(mContext
								.getApplicationContext().getContentResolver(),
								Settings.Secure.ANDROID_ID));
				ub.appendQueryParameter("app_id", appName);
				ub.appendQueryParameter(
						"platform",
						"android");
				String url = ub.build().toString();

				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet request = new HttpGet(url);
					httpClient.execute(request);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				Log.e("ConversionTrackingTask::doInBackground", e);
			}

			Log.d("InstallReferrerService: tracking info has been sent");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This is what stops the service; onStartCommand itself never stops it.
			mContext.stopService(new Intent(mContext,
					InstallReferrerService.class));
		}
	}

}
