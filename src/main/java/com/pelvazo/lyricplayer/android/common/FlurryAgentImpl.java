package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.Localytics.android.LocalyticsSession;
import com.pelvazo.lyricplayer.android.preferences.DataManager;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.zalmemex.android.ZalmeMexOptOut;

/**
 * Analytics calls for usage, backed by a Localytics session. Verizon mode
 * uses its own key.
 *
 */
public class FlurryAgentImpl extends FlurryAgent
{
	/**
	 * Fixed keys; the Verizon key is also given to the opt-out dialog so it matches the session.
	 */
	private static final String TW_LOCALYTICS_KEY = "YOUR_LOCALYTICS_KEY";
	private static final String TW_VZ_LOCALYTICS_KEY = "YOUR_VERIZON_LOCALYTICS_KEY";

	private static LocalyticsSession sLocalyticsSession = null;

	/**
	 * Plain vanilla event for internal metrics
	 * @param event
	 */
	@Override
	public void onEvent(String event)
	{
		if (flurryEnabled()) {
			// The session is static and set in onStartSession, so events before a session has
			// started with data allowed are skipped.
			sLocalyticsSession.tagEvent(event);
			sLocalyticsSession.upload();
		}
	}

	/** An event with its parameters, as FlurryProfiler sends its timed steps. */
	@Override
	public void onEvent(String event, java.util.Map<String, String> params)
	{
		if (flurryEnabled()) {
			sLocalyticsSession.tagEvent(event, params);
			sLocalyticsSession.upload();
		}
	}

	/**
	 * Close the current analytics session
	 * @param context
	 */
	@Override
	public void onEndSession(Context context)
	{
		if (flurryEnabled()) {
			// Uploading after close sends the closing record of the session.
			sLocalyticsSession.close();
			sLocalyticsSession.upload();
		}
	}

	/**
	 * Start a new analytics session
	 * @param context
	 * @param apiKey
	 */
	@Override
	public void onStartSession(Context context, String apiKey, boolean showNoticeDialog)
	{
		/*
		 * Update the extra data setting each time a session starts.
		 */
		sEnabled = DataManager.prefsAllowExtraData(context);
	
		if (flurryEnabled())
		{	
			if (VerizonUtils.isVerizonMode(context))
			{
				// A new session object replaces any earlier one without closing it.
				sLocalyticsSession = new LocalyticsSession(context, TW_VZ_LOCALYTICS_KEY);
			}
			else
			{
				sLocalyticsSession = new LocalyticsSession(context, TW_LOCALYTICS_KEY);
			}

			if (showNoticeDialog) {
				// The dialog is shown before open and receives the session that is about to be
				// opened.
				showNoticeDialog(context);
			}
			
			sLocalyticsSession.open();
			sLocalyticsSession.upload();
		}
	}
	
	@Override
	public void showNoticeDialog(Context context) {
		/*
		 * In Verizon mode, show the analytics opt-out dialog when needed.
		 */
		if (VerizonUtils.isVerizonMode(context) && context instanceof Activity) {
			Log.e("Pelvazo","ZalmeMexOptOut.displayOutputIfNecessary");
			ZalmeMexOptOut.displayOutputIfNecessary((Activity)context, TW_VZ_LOCALYTICS_KEY, sLocalyticsSession);
		}
	}
}
