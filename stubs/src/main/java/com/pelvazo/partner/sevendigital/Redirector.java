// Stand-in for the 7digital music store client (a store service, not rebuilt here): the store
// is never reached, so it finds nothing and offers nothing to buy.
package com.pelvazo.partner.sevendigital;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

public final class Redirector {
    private Redirector() {
    }

    /** Would open the song in the store app or its market page; the store is not there. */
    public static void findSong(Context context, AbsAppConfigSettings config, SongInfo song) {
        Log.w("Redirector::findSong: no music store in this build");
    }
}
