/*
 * Contract for a crash reporting backend: it receives an application context and the main
 * activity, records handled exceptions and accepts typed breadcrumbs.
 */
package com.pelvazo.lyricplayer.android.diagnostics;

import android.content.Context;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

public interface CrashReportEngine {
	
	/**
	 * Type keys to pass as the first argument of leaveBreadcrumb.
	 */
	public final static String BREADCRUMB_ACTIVITY = "activity";
	public final static String BREADCRUMB_SCREEN = "screen";
	public final static String BREADCRUMB_PLAYER = "player";
	
    public void setActivity(MainTabbedActivity activity);
	public void init(Context context);
	
	public void logException(Exception e);
	
	public void leaveBreadcrumb(String type, String data);
}
