/*
 * Decides which action set a history row offers by checking whether the device's media store has a
 * song matching the row's artist and track. A non-empty result selects
 * historyActivity.songActions, while no rows or a null cursor selects previewActions.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.database.Cursor;

import com.pelvazo.common.ResourceEntry;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.lyricplayer.android.adapters.SongListProvider;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;

final class SongIdHistoryItemProvider implements SongListProvider {

    final SongIdHistoryActivity historyActivity;

    SongIdHistoryItemProvider(SongIdHistoryActivity activity) {
        this.historyActivity = activity;
    }

    @Override
    public final ArrayList<ResourceEntry> getMatchingSongs(int position) {

        StandardListItemInfo info = (StandardListItemInfo) historyActivity.items.get(position);

        String artist = (String) info.getData().get(android.R.id.title);
        String track = (String) info.getData().get(android.R.id.text1);

        // A fresh media query runs on every call; nothing is cached between positions.
        Cursor cursor = MediaQueries.querySongs(historyActivity.getActivity(), artist, track);

        boolean hasSong = (cursor != null && cursor.getCount() != 0);

        // The cursor is only needed for its count, so it is closed before returning to avoid
        // leaking one per lookup.
        if (cursor != null) {
            cursor.close();
        }

        return hasSong ? historyActivity.songActions : historyActivity.previewActions;
    }
}
