/*
 * Handles GCM broadcasts and hands the work to other services. A REGISTRATION broadcast reports
 * either an unregistration or a registration result to GcmRegistrationService. A RECEIVE broadcast
 * either schedules invalidation of the registration when it carries a reset flag, or starts
 * NotificationService. Broadcasts with any other action are ignored.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.NotificationService;

public class GcmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GcmReceiver::onReceive: intent=" + intent +
                " extras=" + AndroidUtils.intentExtrasToStringForLog(intent));
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            // Only the presence of the "unregistered" extra is checked, not its value, and it wins
            // over any registration_id or error.
            if (intent.getStringExtra("unregistered") != null) {
                GcmRegistrationService.notifyUnregistered(context);
            } else {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                // Either registrationId or error may be null, and both are passed through
                // unchanged.
                GcmRegistrationService.notifyRegistrationCompleted(context, registrationId, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            // The reset flag counts whether sent as a string ("true" in any case) or as a boolean
            // extra; parseBoolean(null) is false, so a missing string extra falls through to the
            // boolean check.
            if (Boolean.parseBoolean(intent.getStringExtra("reset"))
                    || intent.getBooleanExtra("reset", false)) {
                GcmRegistrationService.scheduleInvalidateRegistration(context);
            } else {
                NotificationService.start(context, true, true);
            }

        }
    }

}
