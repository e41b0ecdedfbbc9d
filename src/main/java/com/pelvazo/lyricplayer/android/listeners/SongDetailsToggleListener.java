/*
 * Passes the like button's new checked state to SongDetailsFragment.onLikeToggled for its owner.
 * The button argument is ignored, so only the state matters.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.view.CheckedChangeListener;
import com.pelvazo.common.view.ToggleImageButton;

final class SongDetailsToggleListener implements CheckedChangeListener
{
    final SongDetailsFragment owner;

    SongDetailsToggleListener(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onCheckedChanged(ToggleImageButton button,
            boolean checked)
    {
        SongDetailsFragment.onLikeToggled(owner, checked);
    }
}
