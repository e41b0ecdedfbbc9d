/*
 * A Runnable that opens the 7digital app's market page from the stored context; SongSearchLauncher
 * passes it to a dialog for when the search app can't be started.
 */
package com.pelvazo.partner.trackapi;

import android.content.Context;

import com.pelvazo.lyricplayer.android.common.AppInfo;
import com.pelvazo.lyricplayer.android.common.LinkUtils;

final class MarketLauncher implements Runnable {
    private final Context context;
    private final AppInfo target;

    MarketLauncher(Context context, AppInfo appInfo) {
        this.context = context;
        this.target = appInfo;
    }

    public final void run()
    {
        LinkUtils.openMarketLink(this.context, "market://details?id=uk.co.sevendigital.android");
    }
}
