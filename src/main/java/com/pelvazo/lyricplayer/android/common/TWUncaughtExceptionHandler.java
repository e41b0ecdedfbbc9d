/*
 * Supplies the app's parts of a shared uncaught-exception handler: how a crash message becomes a
 * report subject, which version string goes with it, and whether the report is sent. The
 * preferences and app config given at construction are read on each crash to make that last
 * choice.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.exception.AbsUncaughtExceptionHandler;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.CrashReportService;

public class TWUncaughtExceptionHandler extends AbsUncaughtExceptionHandler {
	
	private PreferenceTools mPreferences;
	private AbsAppConfigSettings mAppConfig;
	
	public TWUncaughtExceptionHandler(Context ctx,
			Thread.UncaughtExceptionHandler oldExceptionHandler,
			MemoryLeaksManager memoryLeaksManager, PreferenceTools preferences, AbsAppConfigSettings appConfig) {
		super(ctx, oldExceptionHandler, memoryLeaksManager);
		mPreferences = preferences;
		mAppConfig = appConfig;
	}
	
	@Override
	protected String getSubjectFromMessage(String message) {
		// Only the second "/"-separated segment is kept, with the package prefix and "}" removed:
		// "x/com.pelvazo.lyricplayer.android.ui.Main}" gives "ui.Main". A message without "/" is
		// used unchanged.
		String subject = message;
        String[] vec = message.split("/");
        if (vec.length > 1) {
            subject = vec[1].replace("com.pelvazo.lyricplayer.android.", "").replace("}", "");
        }
        return subject;
	}
	
	@Override
	protected String getVerboseVersion() {
		return mAppConfig.getVerboseReleaseVersion();
	}
	
	@Override
	protected void startCrashReportService(String debugString, String subject) {
        // A report is sent only when the user allows stack traces and the build is a release
        // version; otherwise the crash is not reported from here.
        if (mPreferences.isSendStackTraces() && mAppConfig.isReleaseVersion()) {
            Intent intent = new Intent(getContext(), CrashReportService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("debug_string", debugString);
            intent.putExtra("subject", subject);
            
            getContext().startService(intent);
        }		
	}

}
