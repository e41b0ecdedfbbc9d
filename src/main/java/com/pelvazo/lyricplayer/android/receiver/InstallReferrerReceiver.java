/*
 * Handles the install referrer broadcast in three steps: forwards it to the Analytics campaign
 * receiver, starts InstallReferrerService with the referrer string, then updates the notifications
 * alarm.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.NotificationsAlarmManager;
import com.pelvazo.lyricplayer.android.service.InstallReferrerService;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // pass referrer parameters on to Analytics
        CampaignTrackingReceiver r = new CampaignTrackingReceiver();
        r.onReceive(context, intent);

        // send out referral tracking information
        try {
            // The referrer extra may be absent, in which case a null value is passed to the
            // service.
            String referrer = intent.getStringExtra("referrer");
            Intent i = new Intent(context, InstallReferrerService.class);
            i.putExtra("referrer", referrer);
            context.startService(i);
        } catch(Exception ex) {
            // don't care if it does not work
            Log.e("InstallReferrerReceiver::onReceive", ex);
        }
        
        // Runs even when starting the service failed, because that exception is caught and only
        // logged above.
        NotificationsAlarmManager.updateAlarm(context);
    }
        
}
