// Stand-in for the 7digital music store client (a store service, not rebuilt here): the store
// is never reached, so it finds nothing and offers nothing to buy.
package com.pelvazo.partner.sevendigital;

import com.pelvazo.common.model.SongInfo;

import java.util.Collections;
import java.util.List;

public final class Track {
    private Track() {
    }

    /** The store's tracks that match the song. */
    public static List<SongInfo> search(String artist, String album, String title) {
        return Collections.emptyList();
    }

    /** The URL of the track's preview clip, or null when there is none. */
    public static String preview(String trackId) {
        return null;
    }
}
