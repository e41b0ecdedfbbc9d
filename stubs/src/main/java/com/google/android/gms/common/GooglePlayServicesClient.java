// Stand-in for old Play services (com.google.android.gms.common; removed from the served AARs).
package com.google.android.gms.common;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected();
        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();
    void disconnect();
}
