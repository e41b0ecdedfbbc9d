// Stand-in for the Facebook Android SDK 3.x session (com.facebook; AAR-only, no jar in any
// registry). Plain sign-in stand-in: opening for publish opens the session at once and calls back.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context mContext;
        private String mApplicationId;

        public Builder(Context context) { mContext = context; }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Session build() { return new Session(mApplicationId); }
    }

    public static class OpenRequest {
        private final Activity mActivity;
        private List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) { mActivity = activity; }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private final String mApplicationId;
    private SessionState mState = SessionState.CREATED;
    private List<String> mPermissions = new ArrayList<String>();

    Session(String applicationId) { mApplicationId = applicationId; }

    public SessionState getState() { return mState; }
    public boolean isOpened() { return mState.isOpened(); }
    public List<String> getPermissions() { return mPermissions; }

    /**
     * Opens at once with the request's permissions and calls back with OPENED, unlike the SDK,
     * which shows a login screen, passes through OPENING and finishes the login from
     * onActivityResult.
     */
    public void openForPublish(OpenRequest request) {
        mPermissions = request.mPermissions;
        mState = SessionState.OPENED;
        if (request.mCallback != null) request.mCallback.call(this, mState, null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
