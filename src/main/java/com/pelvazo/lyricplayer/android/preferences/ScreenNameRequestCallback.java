/*
 * Handles the server answer to a screen name change. On success, it returns the handle to the
 * caller under "new_handle" and closes the fragment. On error, it shows a communications alert
 * whose button uses the activity's clickListener. onComplete always tells the activity the request
 * finished and dismisses the progress dialog.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.AlertDialog;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.R;

final class ScreenNameRequestCallback implements NetworkDataCallback {
    final ChangeScreenNameActivity activity;

    ScreenNameRequestCallback(ChangeScreenNameActivity changeScreenNameActivity) {
        this.activity = changeScreenNameActivity;
    }

    @Override
    public final void onDataReady(Object data, String version) {
        Bundle result = new Bundle();
        // The handle is read when the answer arrives, so it is whatever the activity holds at that
        // moment.
        result.putString("new_handle", this.activity.handle);
        ChangeScreenNameActivity.deliverResult(this.activity, result);
        this.activity.removeFromPager();
    }

    @Override
    public final void onNotModified() {}

    @Override
    public final void onError(NetworkDataError error, int errorCode) {
        Log.debug("CreateScreenNameActivity:  Error from API: " + errorCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeScreenNameActivity.contextOf(this.activity))
                .setTitle(R.string.pelvazo)
                .setMessage(R.string.communications_error)
                .setNegativeButton(R.string.ok, this.activity.clickListener);
        builder.create().show();
    }

    @Override
    public final void onComplete() {
        ChangeScreenNameActivity.onRequestFinished(this.activity);
        if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
    }
}
