/*
 * Negative-button click handler that hands the click to the caller's listener, if one was given,
 * and afterwards calls access$2800 on the owning AlertDialogForFragment.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class NegativeButtonClickListener2 implements DialogInterface.OnClickListener {
    final AlertDialogForFragment fragment;
    private final DialogInterface.OnClickListener listener;
    
    NegativeButtonClickListener2(final AlertDialogForFragment fragment, final DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Without a dialog, nothing is forwarded and the click is only logged.
        if (dialog != null) {

            if (listener != null) {
                listener.onClick(dialog, which);
            }

            // access$2800 runs after the caller's listener and also runs when no listener was
            // supplied.
            AlertDialogForFragment.access$2800(fragment);
        } else {
            Log.verbose("AlertDialogForFragment::setNegativeButton bad click " + which);
        }
    }
}
