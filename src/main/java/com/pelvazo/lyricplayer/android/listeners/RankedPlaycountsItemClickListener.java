/*
 * Handles a chosen context-menu option on the ranked play counts list. It finds the row's song and
 * passes it, together with the option, to the activity's progressDialog.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.adapters.ContextMenuListener;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

/*package*/ final class RankedPlaycountsItemClickListener
        implements ContextMenuListener {
    final RankedPlaycountsActivityAbs activity;
    RankedPlaycountsItemClickListener(final RankedPlaycountsActivityAbs activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final int option, final int index) {
        // The row at index must be a StandardListItemInfo whose data holds a Song under song, the
        // layout RankedPlaycountsTask builds.
        final StandardListItemInfo item =
            (StandardListItemInfo) this.activity.getAdapter().getItem(index);
        final Song song =
            (Song) item.getData().get(
                "song");
        this.activity.progressDialog.onOptionSelected(
            RankedPlaycountsActivityAbs.access$2100(this.activity),
            RankedPlaycountsActivityAbs.access$2400(this.activity),
            option, song);
        return;
    }
}
