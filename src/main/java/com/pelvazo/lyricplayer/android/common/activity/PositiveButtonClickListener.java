/*
 * Click listener for the dialog's positive button. It forwards the click to the optional caller
 * listener, then calls AlertDialogForFragment.access$2800 on the fragment.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class PositiveButtonClickListener implements DialogInterface.OnClickListener {
    final AlertDialogForFragment fragment;
    private final DialogInterface.OnClickListener listener;
    
    PositiveButtonClickListener(final AlertDialogForFragment fragment, final DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // A null dialog leads only to a verbose log line; neither the listener nor access$2800 is
        // called.
        if (dialog != null) {            
            if (listener != null) {
                listener.onClick(dialog, which);
            }

            AlertDialogForFragment.access$2800(fragment);
        } else {
            Log.verbose("AlertDialogForFragment::setPositiveButton bad click " + which);
        }
    }
}
