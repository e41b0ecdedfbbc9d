// Stand-in for the old Google+ client of Play services (com.google.android.gms.plus; removed from the
// served AARs). Plain sign-in stand-in: connect() connects at once and tells the registered callbacks.
package com.google.android.gms.plus;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {

    public static class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder clearScopes() { return this; }

        public PlusClient build() { return new PlusClient(mCallbacks, mFailedListener); }
    }

    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
    private boolean mConnected;

    PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks.add(callbacks);
        mFailedListeners.add(failedListener);
    }

    @Override
    public void connect() {
        mConnected = true;
        // Connects at once and calls each registered onConnected on the calling thread, so no
        // connection failure is ever reported; the real PlusClient connects to Google Play
        // services asynchronously and can call onConnectionFailed.
        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) callbacks.onConnected();
    }

    @Override
    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) callbacks.onDisconnected();
        }
    }

    public boolean isConnected() { return mConnected; }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { mCallbacks.remove(callbacks); }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { mFailedListeners.remove(listener); }
}
