/*
 * OK-button handler for the no-space dialog that only logs. Closing the dialog then triggers the
 * dismiss listener, which finishes the activity.
 */
package com.pelvazo.lyricplayer.android;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class NoSpaceClickListener implements DialogInterface.OnClickListener {
    final EmptyActivity activity;

    NoSpaceClickListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.debug("EmptyActivity::onCreate: NO_SPACE click");
    }
}
