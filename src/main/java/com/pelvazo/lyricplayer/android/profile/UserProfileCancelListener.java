/*
 * Dialog cancel hook for the profile screen: when the dialog it is attached to is cancelled, it
 * asks the owning activity to cancel its outstanding requests.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.DialogInterface;

/**
 * If the user exits prematurely, cancel all pending requests
 */

final class UserProfileCancelListener implements DialogInterface.OnCancelListener {

    UserProfileCancelListener(UserProfileActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelRequests();
    }

    final UserProfileActivity activity;

}
