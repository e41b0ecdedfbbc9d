/*
 * Fetches a temporary user id through the web client while a session exists, at most once per
 * four-hour window measured on the elapsed-realtime clock. Only one TextResponseTask runs at a
 * time: uuidTask marks it, and TempUuidCallback clears it when the load stops and hands the parsed
 * id to the client. saveState and restoreState carry the last fetch time across activity
 * recreation. invalidate zeroes that time to force a new fetch.
 */
package com.pelvazo.lyricplayer.android.user;

import android.os.Bundle;
import android.os.SystemClock;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.task.TextResponseTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

public class TempUuidManager {
    
    MainTabbedActivity mActivity; // package private, accessed by callback

    private long mLastFetchTime;

    private static final String KEY_TEMP_UUID = 
            TempUuidManager.class.getCanonicalName() + ".time_get_temp_uuid";

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, or four hours between fetches.
     */
    private static long REFRESH_INTERVAL = 4 * 60 * 60 * 1000L;
    
    TextResponseTask uuidTask; // package private, accessed by callback
    
    public TempUuidManager(MainTabbedActivity activity) {
        mActivity = activity;
    }
    
    public final void refresh() {
        startGettingTempUuid();
    }
    
    public final void saveState(Bundle savedInstanceState) {
        savedInstanceState.putLong(KEY_TEMP_UUID, mLastFetchTime);
    }
    
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mLastFetchTime = savedInstanceState.getLong(KEY_TEMP_UUID);
        }
    }
    
    public final void stop() {
        cancelGettingTempUuid();
    }
    
    public final void invalidate() {
        // A zero time fails the freshness test below, so a fetch starts unless one is already
        // running or there is no session.
        mLastFetchTime = 0;
        startGettingTempUuid();
    }
    
    private void startGettingTempUuid() {
        // A running task blocks a new fetch; uuidTask is cleared only by the callback's onStopLoad
        // or by cancelGettingTempUuid.
        if (uuidTask != null) {
            return;
        }
        if (!mActivity.getTwapiClient().hasSession()) {
            /* No session, forget the last fetch time. */
            mLastFetchTime = 0;
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // A stored time later than now counts as stale, because elapsedRealtime restarts from zero
        // at boot, so a restored value can lie in the future.
        if (mLastFetchTime > 0 && mLastFetchTime <= now
                && (now - mLastFetchTime) < REFRESH_INTERVAL) {
            /* already have a recent temp userid */
            return;
        }
        Log.debug("ManagerUser::startGettingTempUuid: ");
        cancelGettingTempUuid();
        
        NetworkDataCallback<String> cb = new TempUuidCallback(this);
        uuidTask = new TextResponseTask(cb, mActivity.getTwapiClient());
        uuidTask.start();
        
        // The time is stamped when the request starts, not when it succeeds, so a failed fetch
        // also holds off retries until the interval passes or invalidate is called.
        mLastFetchTime = SystemClock.elapsedRealtime();
    }

    private void cancelGettingTempUuid() {
        if (uuidTask == null) {
            return;
        }
        uuidTask.cancel();
        uuidTask = null;
    }
    
}
