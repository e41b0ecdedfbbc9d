/*
 * Finishes the +1 activity when the Google Play services client fails to connect, so the screen is
 * not left with an uninitialized button.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

final class PlusOneConnectionFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener {
    
    final GooglePlayPlusOneActivity activity;

    private PlusOneConnectionFailedListener(GooglePlayPlusOneActivity plusOneActivity) {
        activity = plusOneActivity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        activity.finish();
    }
}
