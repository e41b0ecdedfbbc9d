// Stand-in for the 7digital music store client (a store service, not rebuilt here): the store
// is never reached, so it finds nothing and offers nothing to buy.
package com.pelvazo.partner.sevendigital;

import com.pelvazo.common.model.AlbumInfo;

import java.util.Collections;
import java.util.List;

public final class Artist {
    private Artist() {
    }

    /** The store id of the artist of that name, or null when the store does not know it. */
    public static String search(String name) {
        return null;
    }

    /** The artist's releases in the store. */
    public static List<AlbumInfo> releases(String artistId) {
        return Collections.emptyList();
    }
}
