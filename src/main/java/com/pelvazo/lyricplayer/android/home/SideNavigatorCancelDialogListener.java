/*
 * Dialog button handler that dismisses the fragment's dialog for any button; neither the dialog
 * argument nor the which index is read.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.DialogInterface;

final class SideNavigatorCancelDialogListener implements DialogInterface.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorCancelDialogListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.dismissDialog();
    }
}
