// Stand-in for the 7digital music store client (a store service, not rebuilt here): the store
// is never reached, so it finds nothing and offers nothing to buy.
package com.pelvazo.partner.sevendigital;

import com.pelvazo.common.model.SongInfo;

import java.util.Collections;
import java.util.List;

public final class Release {
    private Release() {
    }

    /** The tracks of the release with that store id. */
    public static List<SongInfo> tracks(String releaseId) {
        return Collections.emptyList();
    }
}
