/*
 * Implements the crash report engine with HockeyApp's CrashManager for crashes and the activity's
 * analytics wrapper for handled exceptions. init registers a listener that sends found crashes
 * automatically and attaches the local log, prefixed with the fragment manager state dump when an
 * activity is available, plus the current user's UUID. setActivity supplies the activity that
 * these extras and handled-exception reporting need, held weakly so the engine does not keep it
 * alive.
 */
package com.pelvazo.lyricplayer.android.diagnostics;

import android.content.Context;

import com.google.analytics.tracking.android.StandardExceptionParser;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;

import java.lang.ref.WeakReference;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash report engine backed by HockeyApp; handled exceptions are sent to
 * google analytics
 *
 */
public class HockeyEngine implements CrashReportEngine {

	/**
	 * Null until setActivity is called, and get() may return null once the activity is collected,
	 * so every use checks both.
	 */
	private WeakReference<MainTabbedActivity> mActivity;
	private Context mAppContext;

	public HockeyEngine() {
	}

	public void init(Context appContext) {
		Log.v("AppConfigSettings::CrashReportEngine::init:");

		mAppContext = appContext;

		// Registers with the application context derived from the given one, so the registration
		// does not hold the context that was passed in.
		CrashManager.register(mAppContext.getApplicationContext(),
				"YOUR_HOCKEYAPP_APP_ID",
				new CrashManagerListener() {
					@Override
					public boolean onCrashesFound() {
						// We want crashes to send automatically
						return true;
					}

					@Override
					public String getDescription() {
						String log = null;
						try {

							log = Log.getLog();

							// Without a live activity the description is just the log.
							if (mActivity != null) {
								MainTabbedActivity activity = mActivity.get();
								if (activity != null) {
									ScreenNavigator nav = activity
											.getScreenNavigator();
									if (nav != null) {
										// The state dump comes first, separated from the log by a
										// blank line, giving dump + "\n\n" + log.
										log = nav.getFragmentManagerStateDump()
												+ "\n\n" + log;
									}
								}
							}

						} catch (Exception e) {
							Log.e("Error while fetching fragement state or log",
									e);
							// Any failure yields no description at all rather than a partial log.
							log = null;
						}
						return log;
					}

					@Override
					public String getUserID() {
						if (mActivity != null) {
							MainTabbedActivity activity = mActivity.get();
							if (activity != null) {
								return activity.getUser_2().getUuid();
							}
						}
						// Falls back to the listener's default user ID when no activity is
						// available.
						return super.getUserID();
					}

				});
	}

	@Override
	public void logException(Exception e) {
		// Without a context the exception is only logged locally.
		if (mAppContext == null) {
			Log.e("HockeyEngine logException", e);
		} else {
			// Handled exceptions reach analytics only when an activity has been set and is still
			// alive; otherwise nothing is sent.
			MainTabbedActivity activity = mActivity != null ? mActivity.get() : null;
			if (activity != null) {
				// Builds the exception description with the current thread's name before passing
				// it to the analytics wrapper.
				StandardExceptionParser parser = new StandardExceptionParser(
						mActivity.get(), null);
				activity
						.getAnalyticsWrapper()
						.logException(
								parser.getDescription(Thread.currentThread()
										.getName(), e));
			}
		}
	}

	/**
	 * This engine ignores breadcrumbs.
	 */
	@Override
	public void leaveBreadcrumb(String type, String data) {
	}

	@Override
	public void setActivity(MainTabbedActivity activity) {
		this.mActivity = new WeakReference<MainTabbedActivity>(activity);
	}
}
