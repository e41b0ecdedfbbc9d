/*
 * Click listener for the dialog's negative button. It runs the optional caller listener first,
 * then calls AlertDialogForFragment.access$2800 on the fragment.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class NegativeButtonClickListener implements DialogInterface.OnClickListener {
    final AlertDialogForFragment fragment;
    private final DialogInterface.OnClickListener listener;
    
    NegativeButtonClickListener(final AlertDialogForFragment fragment, final DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // A null dialog skips both calls and only logs the button index in which.
        if (dialog != null) {

            if (listener != null) {
                listener.onClick(dialog, which);
            }

            AlertDialogForFragment.access$2800(fragment);
        } else {
            Log.verbose("AlertDialogForFragment::setNegativeButton bad click " + which);
        }
    }
}
