/*
 * Opens a Facebook session with publish permission when created, shows an "apprequests" web dialog
 * inviting friends once the session reports open, and finishes when that dialog completes or the
 * login fails. onCreate starts authorize(), whose status callback triggers showDialog, which in
 * turn makes Android call onCreateDialog to build the WebDialog with the shared mSession.
 * onActivityResult hands login results back to the session so the open request can finish.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook sends user done message when the dialog closes...
 */
public class FacebookInviteActivity extends Activity {
    /**
     * Dialog id passed to showDialog by the session callback and matched in onCreateDialog; any
     * other id goes to the default handling.
     */
    private static final int FACEBOOK_DIALOG = 875675;
    /**
     * Intent extra key a caller sets to preset the invite recipient.
     */
    public static final String KEY_FRIEND_ID = "friend_id";
    private String mFriendId;

    /**
     * Built in authorize() and reused by the dialog builder and onActivityResult, so authorize()
     * must run before either.
     */
    private Session mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authorize();

        // With no extras mFriendId stays null and the dialog gets no "to" parameter.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mFriendId = b.getString(KEY_FRIEND_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == FACEBOOK_DIALOG) {
            Bundle params = new Bundle();
            params.putString("title", "PelvaZo");
            // The invite_body string resource is a format string; the app name fills its
            // placeholder.
            params.putString("message", String.format(getString(R.string.invite_body),
                    "PelvaZo"));
            // The recipient is preset only when the intent supplied a friend id.
            if (mFriendId != null) {
                params.putString("to", mFriendId);
            }
            WebDialog.Builder builder = new WebDialog.Builder(this, mSession, "apprequests",
                    params);

            // Finishes the activity whether the request was sent, cancelled or failed; values and
            // error are not inspected.
            WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    finish();
                }
            };

            builder.setOnCompleteListener(listener);

            return builder.build();
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * Opens a Facebook session with publish permission; the invite dialog is
     * shown once the session is open.
     */
    private void authorize() {
        Session.Builder b = new Session.Builder(this);
        b.setApplicationId("YOUR_FACEBOOK_APP_ID");
        mSession = b.build();

        Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Every state that counts as opened shows the invite dialog.
                if (state.isOpened()) {
                    showDialog(FACEBOOK_DIALOG);
                } else {
                    // Only a failed login closes the activity; other non-open states such as an
                    // opening session are ignored, so the activity keeps waiting.
                    boolean loginFailed = (state == SessionState.CLOSED_LOGIN_FAILED);
                    if (loginFailed) {
                        finish();
                    }
                }

            }
        };
        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        List<String> permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        openRequest.setPermissions(permissions);
        openRequest.setCallback(sessionStatusCallback);

        mSession.openForPublish(openRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the session so a login started by openForPublish can complete
        // and fire the status callback.
        mSession.onActivityResult(this, requestCode, resultCode, data);
    }
}
