// Stand-in for the Millennial Media ad SDK (com.millennialmedia.android, not served by any
// registry): no handshake server is asked, so the settings keep their defaults (cached
// creatives expire after three days, as MMFileManager's default).
package com.millennialmedia.android;

import android.content.Context;

class HandShake {
    private static HandShake sShared;

    long creativeCacheTimeout = 259200000;

    static synchronized HandShake sharedHandShake(Context context) {
        if (sShared == null) {
            sShared = new HandShake();
        }
        return sShared;
    }
}
