// Stand-in for the old Facebook Android SDK v1 (com.facebook.android; no jar of it in any registry).
// Plain sign-in stand-in: authorize() opens a local session with a generated token and tells the
// listener; the token and its expiry are kept as the app sets them.
package com.facebook.android;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    private String mAccessToken;
    private long mAccessExpires;

    public void authorize(Context context, String appId, String[] permissions, DialogListener listener) {
        mAccessToken = UUID.randomUUID().toString();
        mAccessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    public void screenOrientationChanged() { }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() { return mAccessToken; }
    public void setAccessToken(String token) { mAccessToken = token; }
    public long getAccessExpires() { return mAccessExpires; }
    public void setAccessExpires(long time) { mAccessExpires = time; }

    public void setAccessExpiresIn(String expiresIn) {
        if (expiresIn != null) {
            long seconds = Long.parseLong(expiresIn);
            setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L);
        }
    }
}
