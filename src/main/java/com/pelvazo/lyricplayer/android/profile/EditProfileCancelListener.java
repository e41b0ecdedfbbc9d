/*
 * Dialog cancel hook for the edit profile screen; on cancel it only calls the fragment's
 * getContainerLayout and discards the result.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.DialogInterface;

final class EditProfileCancelListener implements DialogInterface.OnCancelListener {

    EditProfileCancelListener(EditProfileFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.getContainerLayout();
    }

    final EditProfileFragment fragment;

}
