/*
 * Application base that runs once per process. onCreate finds which of the app's processes it is
 * in, restores the sticky sandbox flag, reads the package version, and then sets up session, crash
 * reporting, notifications and the API client. Most getters create their object on first call and
 * keep it for the life of the process. Subclasses supply the credentials and client version that
 * getTwApi reads, so the sandbox flag and version must be set before the first getTwApi call. The
 * data cache may only be used in the main process.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.MemoryLeakTracker;
import com.pelvazo.common.http.SslUtils;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.twapi.CredentialListener;
import com.pelvazo.common.twapi.TwApi;
import com.pelvazo.common.util.DeviceUtils;
import com.pelvazo.lyricplayer.android.diagnostics.CrashReportEngine;
import com.pelvazo.lyricplayer.android.diagnostics.ExceptionHandler;
import com.pelvazo.lyricplayer.android.diagnostics.HockeyEngine;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.AdNetworkAdapter;
import com.pelvazo.lyricplayer.android.common.AppInfo;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.common.UserSession2;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenController;

import java.util.List;

public abstract class LyricPlayerLib extends Application implements AppInfo {

	/**
	 * Null if the package lookup in onCreate failed.
	 */
	private String versionName;

	private UserSession2 appState;
	private TwApi twApi;
	private MemoryLeakTracker dataStore;
	// Component that reports crashes
	private CrashReportEngine component;
	private PreferenceTools preferences;

	private PelvaZoAnalytics analytics;

	/**
	 * Set once in onCreate. Subclasses read it to choose credentials and client version.
	 */
	protected boolean sandbox;
	private DataCache dataCache;

	/**
	 * Boxed so that null can mean the resource has not been read yet.
	 */
	private Boolean tablet;

	/**
	 * Static, so every caller in this process sees the type found in onCreate. It is null until
	 * onCreate runs.
	 */
	private static LyricPlayerLib$ProcessType processType;

	public abstract AdNetworkAdapter createAdAgent();

	@Override
	public void onCreate() {

		super.onCreate();
		AbsAppConfigSettings.setupConfiguration(this);

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
		// Stays null for the main process, whose name has no colon, and also when this pid is not
		// found in the list.
		String processSuffix = null;

		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo app : processList) {
			if (app.pid == pid) {
				String processName = app.processName;

				int index = processName.indexOf(":");
				if (index != -1) {
					// Keeps the colon. For example, a process named pkg:player gives :player,
					// which matches the enum suffixes.
					processSuffix = processName.substring(index);
				}
				break;
			}
		}

		// MAIN's suffix is empty, but a main process leaves processSuffix null, and
		// TextUtils.equals(null, "") is false. The null check below is what assigns MAIN.
		for (LyricPlayerLib$ProcessType type : LyricPlayerLib$ProcessType.values()) {
			if (TextUtils.equals(processSuffix, type.suffix)) {
				processType = type;
				break;
			}
		}

		if (processType == null) {
			processType = LyricPlayerLib$ProcessType.MAIN;
		}

		Context context = getApplicationContext();
		preferences = new PreferenceTools(context);
		preferences.setDefaultValues();
        
        // once detected, sandbox mode is remembered in the preferences
        Context appContext = getApplicationContext();
        PreferenceTools prefs = preferences;
        // Sticky: once a sandbox network is seen, the flag is saved, and later launches stay in
        // sandbox even off that network.
        boolean sandboxMode = prefs.wasInSandboxNetwork();
        if (!sandboxMode) {
            sandboxMode = DeviceUtils.isSandboxNetwork(appContext);
            if (sandboxMode) {
                prefs.setWasInSandboxNetwork();
            }
        }
        // Must be set before getTwApi below, because the subclass credentials and client version
        // branch on it.
        sandbox = sandboxMode;
        
        AssertUtils.enabled = false;
        
        try {
            // Read before the API client is built, because TwApi receives versionName.
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.verboseWithThrowable("Exception loading app version", e);
        }
        
        // setup shared app state
        UserSession2 appState = getAppState();
        
        // swap out built in keystore
    	SslUtils.injectCustomKeyStore(context, R.raw.keystore);

        // Setup crash reporting component
		component = new HockeyEngine();

		if (component != null) {
			component.init(this);
			ExceptionHandler.init(component);
		}

		// Syncs the notification receiver's enabled state with the stored user setting on every
		// process start.
		NotificationsAlarmManager.invalidateReceiverRegistration(context, hasUserUuid(context));

        // Setup GCM registration
        CredentialListener callback = new GcmRegistrationCallback(LyricPlayerLib.this);
        // The first call builds the client. The added listener reacts to credential changes by
        // refreshing push registration.
        twApi = getTwApi();
        twApi.addListener(callback);
		
		Log.warning("LyricPlayer::onCreate: build[" + getSnapshotName() + "] proc.type=" + processType + " proc.suff[" + processSuffix + "]");		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.verbose("LyricPlayerLib::onLowMemory");

		// Only trims a cache that already exists; low memory never creates one.
		if (dataCache != null) {
			dataCache.onLowMemory();
		}
	}

	public final String getVersionName() {
		return versionName;
	}

	public final String getSnapshotName() {
		// For example, version 1.0 with update mode m gives PelvaZo_snapshot_1.0.m. A failed
		// version lookup shows null in its place.
		return "PelvaZo_snapshot_" + getVersionName() + "." + getUpdateMode();
	}

	public final UserSession2 getAppState() {
		if (appState == null) {
			appState = new UserSession2(getApplicationContext());
		}

		return appState;
	}

	public static boolean isNotificationsEnabled(Context context) {
		// Builds a fresh session from any context, so it works without this application instance.
		return hasUserUuid(context);
	}

	/**
	 * The legacy notifications are polled for a user the service knows, that is one with a uuid.
	 */
	public static boolean hasUserUuid(Context context) {
		UserSession2 appState = new UserSession2(context);
		return !TextUtils.isEmpty(appState.getUuid());
	}

	@Override
	public abstract String getClientVersion();
	public abstract String getConsumerKey();
	public abstract String getConsumerSecret();
	public abstract String getUpdateMode();

	public final TwApi getTwApi() {
		// Built once. Credentials and client version are captured at that moment, so later changes
		// to the sandbox or tablet flags do not affect an existing client.
		if (twApi == null) {
			AccessPair oauthSessionCredentials = new AccessPair(
					"YOUR_SESSION_KEY", "YOUR_SESSION_SECRET");
			AccessPair oauthConsumerCredentials = new AccessPair(
					getConsumerKey(), getConsumerSecret());
			twApi = new TwApi(oauthConsumerCredentials, oauthSessionCredentials,
					getClientVersion(), versionName, getAppState(),
					getApplicationContext(), getAnalytics());
		}
		return twApi;
	}

	public final MemoryLeakTracker getDataStore() {
		if (dataStore == null) {
			dataStore = new MemoryLeakTracker();
		}

		return dataStore;
	}

	public final CrashReportEngine getComponent() {
		return component;
	}
	
	public final PreferenceTools getPreferences() {
		return preferences;
	}
	
	public final PelvaZoAnalytics getAnalytics() {
		if (analytics == null) {
			analytics = new PelvaZoAnalytics(getApplicationContext());
		}
		
		return analytics;
	}
	
	public final DataCache peekDataCache() {
		// Returns the cache without creating it, so null means it has not been built yet. Before
		// onCreate, processType is null, so this also throws.
		if (processType != LyricPlayerLib$ProcessType.MAIN) {
			throw new IllegalAccessError("Do not use data cache in non-main process!");
		}
		return dataCache;
	}
	
	public final DataCache getDataCache() {
		if (processType != LyricPlayerLib$ProcessType.MAIN) {
			throw new IllegalAccessError("Do not use data cache in non-main process!");
		}
		// Needs the API client and the preferences created in onCreate.
		if (dataCache == null) {
			dataCache = new DataCache(getTwApi(), getApplicationContext(), preferences);
		}
		return dataCache;
	}
	
	/** The API session (the TwApi) for callers that take it as their protocol. */
	public final PelvaZoProtocol getPelvaZoProtocol() {
		return getTwApi();
	}

	public final User getUser_2() {
		return User.getInstance(this);
	}

	public final MemoryLeaksManager getMemoryLeaksManager() {
		return MemoryLeaksManager.getInstance();
	}

	public final String getAppVersion() {
		return getVersionName();
	}

	public final String getDeviceId_2() {
		return AbsAppConfigSettings.getInstance().getDeviceId_2();
	}

	public final boolean isReleaseVersion() {
		return AbsAppConfigSettings.getInstance().isReleaseVersion();
	}

	public final boolean isBuildForSMPM() {
		return AbsAppConfigSettings.getInstance().isBuildForSMPM();
	}

	/**
	 * Song identification of the SMPM builds: SoundHound, an outside app, found through the
	 * platform's store (which offers to open it when it is installed).
	 */
	public void launchSoundHound() {
		Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=SoundHound"));
		search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(search);
	}

	/** The scheme of the app's own links (pelvazo://profile, pelvazo://search...). */
	public String getUriScheme() {
		return "pelvazo";
	}

	public final String getMimePrefix() {
		return "vnd.pelvazo.lyricplayer.android";
	}

    /**
     * Subclasses may override this to return a session tracker.
     * 
     * @return session tracker, or null if there is none
     */
    public ObveFenController getSessionTracker() {
        return null;
    }

	protected final boolean isSandbox() {
		return sandbox;
	}

    public final boolean isTablet() {
        // Reads the resource on first call and caches the answer.
        if (tablet == null) {
            tablet = getResources().getBoolean(R.bool.is_tablet);
        }
        return tablet;
    }

}
