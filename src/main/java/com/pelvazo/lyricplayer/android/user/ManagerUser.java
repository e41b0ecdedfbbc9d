/*
 * Fetches a temporary uuid from the network when the protocol object reports that it needs one, at
 * most once per four hours of elapsed realtime unless the timer is reset. onUiShown and
 * onUserLogout trigger the check, and onDestroy cancels a running request. The time of the last
 * start is kept in the instance-state Bundle across recreation. The response is held until the
 * load stops, then checked for the "twtemp~" prefix and passed to the protocol with the prefix
 * removed.
 */
package com.pelvazo.lyricplayer.android.user;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.task.GetTempUuidTask;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

/**
 * Helper to manage user session.
 */
public class ManagerUser {

    private static final String KEY_TIME_GET_TEMP_UUID =
            new StringBuilder(ManagerUser.class.getCanonicalName()).append(
            ".time_get_temp_uuid").toString();

    private static long DELAY_GET_TEMP_UUID = DateUtils.HOUR_IN_MILLIS * 4;
    
    private MainTabbedActivity mActivity;

    /**
     * The elapsed-realtime value when the last request started; zero means there has been none yet
     * or the timer was reset.
     */
    private long mTimeGetTempUuid;
    
    private GetTempUuidTask mTaskGetTempUuid;

    public ManagerUser(MainTabbedActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTimeGetTempUuid = savedInstanceState.getLong(KEY_TIME_GET_TEMP_UUID);
        }
    }

    public void onUiShown() {
        tryGetTempUuid();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_TIME_GET_TEMP_UUID, mTimeGetTempUuid);
    }

    public void onDestroy() {
        stopGettingTempUuid();
    }

    public void onUserLogout() {
        // Clearing the time skips the four-hour wait, so a new uuid is requested right away if one
        // is needed.
        mTimeGetTempUuid = 0;
        tryGetTempUuid();
    }

    private void tryGetTempUuid() {
        // A running task blocks a new one; onStopLoad clears the field so that a later call can
        // start again.
        if (mTaskGetTempUuid == null) {
            if (!mActivity.getPelvaZoProtocol().needTempUuid()) {
                // Reset so that when a uuid is needed again, the fetch starts at once.
                mTimeGetTempUuid = 0;
            } else {
                long now = getTimestamp();
                // A stored time later than now is treated as invalid and also triggers a fetch.
                // Example: with a last start at 1,000,000 ms, the four-hour gap is reached at
                // 15,400,000 ms.
                if (mTimeGetTempUuid <= 0 || mTimeGetTempUuid > now ||
                        now - mTimeGetTempUuid >= DELAY_GET_TEMP_UUID) {
                    startGettingTempUuid();
                }
            }
        }
    }

    private void stopGettingTempUuid() {
        if (mTaskGetTempUuid != null) {
            mTaskGetTempUuid.cancel();
            mTaskGetTempUuid = null;
        }
    }

    private void startGettingTempUuid() {
        Log.d("ManagerUser::startGettingTempUuid: ");
        stopGettingTempUuid();
        
        mTaskGetTempUuid = new GetTempUuidTask(new NetworkDataHandler<String>() {
            // Holds the result from onDataReady; it is processed only in onStopLoad.
            private String mUuid = null;
            @Override
            public void onDataReady(String result, String reponseEtag) {
                Log.d("ManagerUser::startGettingTempUuid::onDataReady: got: [" + result + "]");
                mUuid = result;
            }
            @Override
            public void onError(NetworkDataError result, int httpErrorCode) {
                Log.d("ManagerUser::startGettingTempUuid::onError: neterr=" + result + " code=" + httpErrorCode);
            }
            @Override
            public void onDataNotModified() {
            }
            @Override
            public void onStopLoad() {
                // clear task
                mTaskGetTempUuid = null;

                if (!TextUtils.isEmpty(mUuid)) {
                    // Accepts only values that carry the prefix and at least one more character.
                    // "twtemp~abc" yields "abc", while "twtemp~" alone, or any other form, is
                    // logged and dropped.
                    if (!mUuid.startsWith("twtemp~") ||
                            mUuid.length() <= "twtemp~".length()) {
                        Log.d("ManagerUser::startGettingTempUuid::onStopLoad: unexpected uuid[" + mUuid + "]");
                        return;
                    }

                    String tempUuid = mUuid.substring("twtemp~".length());
                    if (!TextUtils.isEmpty(tempUuid)) {
                        mActivity.getPelvaZoProtocol().onReceivedTempUuid(tempUuid);
                    }
                }
            }
        }, mActivity.getPelvaZoProtocol());
        
        mTaskGetTempUuid.execute();
        
        // The time is set when the request starts, not when it succeeds, so onUiShown does not
        // retry a failed request until four hours have passed.
        mTimeGetTempUuid = getTimestamp();
    }
    
    private long getTimestamp() {
        return SystemClock.elapsedRealtime();
    }
}
