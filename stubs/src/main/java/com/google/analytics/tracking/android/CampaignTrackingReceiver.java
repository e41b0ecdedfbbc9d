// Stand-in for Google Analytics' install-referrer receiver (com.google.analytics.tracking.android,
// not served by any registry). Plain: it takes the broadcast and tracks nothing.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { }
}
