/*
 * Positive-button click handler that passes the dialog and button index to the caller's listener,
 * when there is one, and then calls access$2800 on the owning fragment.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class PositiveButtonClickListener2 implements DialogInterface.OnClickListener {
    final AlertDialogForFragment fragment;
    private final DialogInterface.OnClickListener listener;
    
    PositiveButtonClickListener2(final AlertDialogForFragment fragment, final DialogInterface.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Both calls need a non-null dialog; otherwise the click index is logged and dropped.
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
