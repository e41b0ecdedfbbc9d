/*
 * Holds two feed Uris, parsed once when the class loads, and isEnabled, which returns false on
 * every call.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.net.Uri;

public final class FeedUrls {
    
    /**
     * The TV Feed
     */
    public static final Uri tvFeedUri = Uri.parse("http://partner.example/redirect?target=tv-tsm");
    public static final Uri musicVideoFeedUri = Uri.parse("http://partner.example/redirect?target=3gmusicvideos");
    
    /**
     * Whether the partner mode is enabled; always false
     */
    public static boolean isEnabled() {
        return false;
    }
}
