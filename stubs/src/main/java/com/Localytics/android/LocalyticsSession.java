// Stand-in for the Localytics analytics session (com.Localytics.android, as part of the code spells it; the SDK is
// in no public registry). Plain: it keeps its open state and opt-in, tags nothing and uploads nothing.
package com.Localytics.android;

import java.util.Map;

import android.content.Context;

public class LocalyticsSession {
    private final String mAppKey;
    private boolean mOpen;
    private boolean mOptIn = true;

    public LocalyticsSession(Context context, String appKey) {
        mAppKey = appKey;
    }

    public void open() { mOpen = true; }
    public void close() { mOpen = false; }
    public void upload() { }
    public void tagEvent(String event) { }
    public void tagEvent(String event, Map<String, String> attributes) { }
    public void setOptIn(boolean optIn) { mOptIn = optIn; }
}
