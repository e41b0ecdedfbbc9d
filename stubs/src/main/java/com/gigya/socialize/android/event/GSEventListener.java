// Stand-in for the Gigya socialize SDK (com.gigya.socialize.android.event; no registry serves this API).
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSDictionary;

public interface GSEventListener {
    void onLogin(String provider, GSDictionary user, Object context);
    void onLogout(Object context);
    void onConnectionAdded(String provider, GSDictionary user, Object context);
    void onConnectionRemoved(String provider, Object context);
}
