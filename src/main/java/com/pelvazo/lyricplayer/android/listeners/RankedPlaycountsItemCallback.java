/*
 * Supplies the context-menu options for a row of the ranked play counts list by looking up the
 * row's song and asking the activity's progressDialog for them.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.ResourceEntry;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.adapters.SongListProvider;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;

final class RankedPlaycountsItemCallback
        implements SongListProvider {
    final RankedPlaycountsActivityAbs activity;
    RankedPlaycountsItemCallback(final RankedPlaycountsActivityAbs activity) {
        this.activity = activity;
    }

    @Override
    public ArrayList<ResourceEntry> getItemsAt(final int index) {
        // Relies on the same row layout as the click listener: a StandardListItemInfo with a Song
        // stored under song.
        final StandardListItemInfo item =
            (StandardListItemInfo) this.activity.getAdapter().getItem(index);
        final Song song =
            (Song) item.getData().get(
                "song");
        return this.activity.progressDialog.getOptions(
            RankedPlaycountsActivityAbs.access$2400(this.activity),
            song);
    }
}
