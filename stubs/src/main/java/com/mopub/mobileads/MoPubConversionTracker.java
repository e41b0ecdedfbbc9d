// Stand-in for the MoPub 1.x conversion tracker (not served by any registry). Plain: reports nothing.
package com.mopub.mobileads;

import android.content.Context;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) { }
}
