/*
 * Dialog button handler that arms a rewards request. It sets navigatorVisible first and then
 * enables rewards in preferences. When the session reports ready, the resume listener sees the
 * flag and opens rewards.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.DialogInterface;

final class SideNavigatorRetryDialogListener implements DialogInterface.OnClickListener {
    final SideNavigatorFragment fragment;

    SideNavigatorRetryDialogListener(SideNavigatorFragment f) {
        this.fragment = f;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.navigatorVisible = true;
        this.fragment.getPreferences().enableRewards();
    }
}
