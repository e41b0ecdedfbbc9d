/*
 * Handles toggling a feed item's toggle button. Logged-out users get the login prompt instead.
 * Otherwise the fragment's syncListener decides, and the cell is rebound when it reports a change.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.CheckedChangeListener;
import com.pelvazo.common.view.ToggleImageButton;

final class SongboxToggleListener implements
        CheckedChangeListener {
    final DashboardFragment fragment;

    SongboxToggleListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onCheckedChanged(ToggleImageButton toggleimagebutton,
            boolean flag) {
        Object obj = toggleimagebutton.getTag();
        if (obj instanceof SongboxListItemInfo) {
            SongboxListItemInfo songboxlistiteminfo = (SongboxListItemInfo) obj;
            // The prompt is shown and the method returns without touching the item; the button
            // keeps the checked state the user gave it.
            if (!fragment.getSession().isLoggedIn()) {
                fragment.getCacheComponents().getLoginPrompt().show(fragment);
                return;
            }
            if (fragment.syncListener.onToggle(songboxlistiteminfo, flag, fragment))
                fragment.getFeedAdapter().refreshItem(toggleimagebutton, songboxlistiteminfo);
        }
    }
}
