/*
 * Starts a location edit from the dialog's input by creating an account task whose callback holds
 * this runnable and the dialog, then sends the dialog's location field.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.twapi.task.AccountTask;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.dialog.MultiFieldDialog;

/** helper for editing the location */
final class EditLocationRunnable implements Runnable {

    EditLocationRunnable(EditProfileFragment parentFragment, MultiFieldDialog dialog) {
        this.dialog = dialog;
        this.fragment = parentFragment;
    }

    @Override
    public void run() {
        // bring up the new progress dialog
        fragment.pendingTask = new AccountTask(new EditLocationCallback(this, dialog), fragment.getHelper()
                .getSessionKey());
        fragment.showProgress(R.string.please_wait);
        // The request goes out last, after the task is stored on the fragment and progress is
        // showing, so the callback finds both in place.
        fragment.pendingTask.editLocation(dialog.getFieldValue("location"));
    }

    private final MultiFieldDialog dialog;
    final EditProfileFragment fragment;

}
