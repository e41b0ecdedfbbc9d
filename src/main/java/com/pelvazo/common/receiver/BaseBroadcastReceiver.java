/*
 * A broadcast receiver that only needs the intent: onReceive(Context, Intent) hands it on.
 */
package com.pelvazo.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceive(intent);
    }

    public abstract void onReceive(Intent intent);
}
