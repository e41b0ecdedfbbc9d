/*
 * Runnable that asks the user whether to retry a failed share. A detached fragment only gets a log
 * entry, since building the dialog needs the host activity. Otherwise it shows a yes/no alert: No
 * dismisses the alert and discards the share, while Yes dismisses it and runs the wrapped on
 * action.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.app.AlertDialog;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;

final class RetryDialogRunnable implements Runnable {
    private final Runnable on;
    final PostFragment fragment;

    RetryDialogRunnable(PostFragment outerInst, Runnable on) {
        this.fragment = outerInst;
        this.on = on;
    }

    @Override
    public final void run() {
        if (fragment.isDetached()) {
            Log.info("PostFragment.showRetryDialog: Fragment detached.  Not showing dialog");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getHostActivity());
            alertDialog.setTitle(R.string.share);
            alertDialog.setMessage(R.string.blip_retry);                        
            alertDialog.setNegativeButton(R.string.no, new RetryDialogCancelListener(this));
            alertDialog.setPositiveButton(R.string.yes, new RetryDialogOkListener(this, this.on));
            alertDialog.show();
        }
    }	
}
