/*
 * Forwards the retry alarm set by GcmRegistrationService to that service as a retry-registration
 * request.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmRetryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GcmRegistrationService.scheduleRetryRegistration(context);
    }
}
