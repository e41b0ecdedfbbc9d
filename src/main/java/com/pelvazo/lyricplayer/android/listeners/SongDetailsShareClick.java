/*
 * Click listener that hands the fragment's item, read at click time rather than when the listener
 * was made, to the main activity's sendSongTo.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

final class SongDetailsShareClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsShareClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        SongDetailsFragment.getMainActivity(owner).sendSongTo(owner, owner.item);
    }

}
