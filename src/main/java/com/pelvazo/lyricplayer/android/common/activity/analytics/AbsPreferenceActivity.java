/*
 * Preference-screen base that only reports analytics: entering the screen on resume and leaving it
 * on pause, each under the subclass's getCodeName and before the superclass callback runs. It
 * offers no tips or key handling.
 */
package com.pelvazo.lyricplayer.android.common.activity.analytics;

import android.preference.PreferenceActivity;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;

public abstract class AbsPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onPause() {
		Log.d("PelvaZo", "Analytics::leavingScreen " + getCodeName());
		TwAnalytics.getInstance().leavingScreen(this, getCodeName());
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d("PelvaZo", "Analytics::enteredScreen " + getCodeName());
		TwAnalytics.getInstance().enteredScreen(this, getCodeName());
		
		super.onResume();
	}
	
	protected abstract String getCodeName();
}
