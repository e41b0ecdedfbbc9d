/*
 * Handles the result of a location edit started by EditLocationRunnable. On success it clears the
 * fragment's pending task, copies the location into the loaded profile, refreshes the profile
 * views and reports the update; an error shows an alert, and completion always hides the progress
 * dialog.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.AlertDialog;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.dialog.MultiFieldDialog;

/** Callback used when editing location */
final class EditLocationCallback implements NetworkDataCallback {

    EditLocationCallback(EditLocationRunnable parent, MultiFieldDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object object, String statusMessage) {
        parent.fragment.pendingTask = null;
        // The location is read again from the dialog rather than from the server reply, so the
        // profile shows exactly what was submitted.
        this.parent.fragment.profile.getUser().setLocation(dialog.getFieldValue("location"));
        parent.fragment.refreshProfileViews();
        this.parent.fragment.onProfileUpdated();
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onError(NetworkDataError errorType, int errorCode) {
        // pop an alert
        new AlertDialog.Builder(parent.fragment.getNominalActivity()).setTitle(R.string.pelvazo)
        .setMessage(R.string.error_editing_location)
        .setPositiveButton(R.string.ok, null).create().show();
    }

    @Override
    public void onComplete() {
        this.parent.fragment.dismissProgress();
    }

    final EditLocationRunnable parent;
    private final MultiFieldDialog dialog;

}
