/*
 * Handles +1 button clicks by starting the supplied intent for a result with the activity's fixed
 * request code. A null intent is ignored, and if no activity can handle the intent, the +1
 * activity finishes.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

final class PlusOneClickListener implements PlusOneButton.OnPlusOneClickListener {

    final GooglePlayPlusOneActivity activity;

    private PlusOneClickListener(GooglePlayPlusOneActivity plusOneActivity) {
        activity = plusOneActivity;
    }

    @Override
    public void onPlusOneClick(Intent intent) {
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, 8080);
            } catch (ActivityNotFoundException e) {
                // No activity can handle the +1 intent.
                activity.finish();
            }
        }
    }

}
