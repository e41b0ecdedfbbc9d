/*
 * Ends the empty activity when the region-unavailable dialog closes, so both OK and Cancel leave
 * the screen.
 */
package com.pelvazo.lyricplayer.android;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class UnavailableDismissListener implements DialogInterface.OnDismissListener {
    final EmptyActivity activity;

    UnavailableDismissListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Log.debug("EmptyActivity::onCreate: UNAVAILABLE_FOR_REGION finish");
        activity.finish();
    }
}
