/*
 * Starts a preview of a feed item's song. The tagged SongboxListItemInfo becomes a ContextSong,
 * and a SongPreviewHelper built from the cache components runs startDefaultPreview on it.
 */
package com.pelvazo.lyricplayer.android.home;

import android.view.View;

import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.listeners.SongPreviewHelper;

final class SongPlayClickListener implements
        android.view.View.OnClickListener {
    final DashboardFragment fragment;

    SongPlayClickListener(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof SongboxListItemInfo) {
            ContextSong contextsong = ((SongboxListItemInfo) obj).toContextSong();
            (new SongPreviewHelper(fragment.getCacheComponents())).startDefaultPreview(contextsong);
        }
    }
}
