package com.pelvazo.lyricplayer.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.UpdateManager;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * Started by UpdateReceiver once the app itself was replaced: off the main thread, runs the data
 * migrations from the version that ran last to this one (UpdateManager.handleUpdate) and records
 * this version, as the launcher's UpdateManager.checkAndUpdate does. A first install, or the same
 * version, runs none.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final LyricPlayerLib app = (LyricPlayerLib) getApplication();
		new Thread(new Runnable() {
			public void run() {
				PreferenceTools prefs = app.getPreferences();
				String oldVersion = prefs.getLastVersion();
				String version = app.getAppVersion();
				if (!prefs.isFirstRun() && !oldVersion.equals(version)) {
					UpdateManager.handleUpdate(app, oldVersion);
					prefs.setLastVersion(version);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
