/*
 * Cancel handler for the region-unavailable dialog that only logs. Finishing is left to the
 * dismiss listener that runs when the dialog closes.
 */
package com.pelvazo.lyricplayer.android;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class UnavailableCancelListener implements DialogInterface.OnClickListener {
    final EmptyActivity activity;

    UnavailableCancelListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.debug("EmptyActivity::onCreate: UNAVAILABLE_FOR_REGION cancel");
    }
}
