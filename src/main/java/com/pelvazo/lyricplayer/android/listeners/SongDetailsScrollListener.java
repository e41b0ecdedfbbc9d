/*
 * Acts on list offset changes only while owner.scrollPending is set. A position below the last
 * offset ends the pending scroll and refreshes comments mode. A position above it reports a
 * backward scroll. Equal values do nothing.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.view.OffsetListener;

final class SongDetailsScrollListener implements OffsetListener {
    final SongDetailsFragment owner;

    SongDetailsScrollListener(final SongDetailsFragment detailsView) {
        this.owner = detailsView;
    }

    @Override
    public final void onOffsetChanged(final int position, final int lastOffset) {
        if (!owner.scrollPending) {
            return;
        }
        if (position < lastOffset) {
            owner.clearScrollPending();
            SongDetailsFragment.updateCommentsMode(owner);
        } else if (position > lastOffset) {
            SongDetailsFragment.onScrollBackward(owner);
        }
    }

}
