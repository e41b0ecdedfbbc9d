/*
 * Finishes the held empty activity when the no-space dialog is dismissed, whatever closed it.
 */
package com.pelvazo.lyricplayer.android;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class NoSpaceDismissListener implements DialogInterface.OnDismissListener {
    final EmptyActivity activity;

    NoSpaceDismissListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Log.debug("EmptyActivity::onCreate: NO_SPACE finish");
        activity.finish();
    }
}
