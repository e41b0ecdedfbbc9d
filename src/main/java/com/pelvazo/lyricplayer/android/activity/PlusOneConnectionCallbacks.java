/*
 * When the Google Play services client connects, finds the +1 button in the activity and
 * initializes it. It passes the activity's client, a fixed store page address and the activity's
 * click listener, and a disconnect needs no action.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusOneButton;
import com.pelvazo.lyricplayer.R;

final class PlusOneConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks {
    final GooglePlayPlusOneActivity activity;

    private PlusOneConnectionCallbacks(GooglePlayPlusOneActivity plusOneActivity) {
        activity = plusOneActivity;
    }

    @Override
    public void onConnected() {
        activity.plusOneButton = (PlusOneButton) activity.findViewById(R.id.plus_one_button);
        activity.plusOneButton.initialize(activity.plusClient, "https://play.google.com/store/apps/details?id=com.pelvazo.lyricplayer.android", activity.plusOneListener);
    }

    @Override
    public void onDisconnected() {
    }
}
