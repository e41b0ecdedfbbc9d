/*
 * Forwards any click on the view it is attached to into ProfileAvatarDialog.onAvatarClicked.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

final class AvatarDialogClickListener implements View.OnClickListener {
    final ProfileAvatarDialog dialog;

    AvatarDialogClickListener(ProfileAvatarDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onClick (View v) {
        dialog.onAvatarClicked();
    }
}
