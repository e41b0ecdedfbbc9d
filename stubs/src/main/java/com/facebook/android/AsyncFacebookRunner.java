// Stand-in for the old Facebook Android SDK v1 (com.facebook.android; no jar of it in any registry).
// Plain: there is no Graph server here, so a request fails with an IOException on a background
// thread, and logout clears the session and completes.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.content.Context;
import android.os.Bundle;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response);
        void onIOException(IOException e);
        void onFileNotFoundException(FileNotFoundException e);
        void onMalformedURLException(MalformedURLException e);
        void onFacebookError(FacebookError e);
    }

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) { mFacebook = facebook; }

    public void request(final String graphPath, Bundle parameters, String httpMethod, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onIOException(new IOException("no Facebook server for " + graphPath));
            }
        }.start();
    }

    public void logout(Context context, final RequestListener listener) {
        mFacebook.setAccessToken(null);
        mFacebook.setAccessExpires(0);
        new Thread() {
            @Override
            public void run() {
                listener.onComplete("true");
            }
        }.start();
    }
}
