/*
 * Reacts to Facebook session state changes for the invite activity. An opened session shows the
 * activity's dialog by its id, a failed login finishes the activity, and every other state is left
 * alone.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookSessionCallback implements Session.StatusCallback {
    final FacebookInviteActivity activity;
    FacebookSessionCallback(FacebookInviteActivity activity_) {
        activity = activity_;
    }

    @Override
    public void call(Session session, SessionState state,
            Exception exception) {
        if (state.isOpened()) {
            activity.showDialog(875675);
        }
        else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            activity.finish();
        }
    }
}
