/*
 * Finishes the invite activity once the Facebook web dialog completes. Neither the returned values
 * nor the error are inspected.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

final class FacebookInviteDialogListener implements WebDialog.OnCompleteListener {
    final FacebookInviteActivity activity;
    FacebookInviteDialogListener(FacebookInviteActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // We are done regardless of the response type.
        activity.finish();
    }
}
