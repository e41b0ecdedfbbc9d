/*
 * Click listener that calls SongDetailsFragment.onRefreshClicked for its owner and ignores which
 * view was clicked.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

final class SongDetailsRefreshClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsRefreshClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        SongDetailsFragment.onRefreshClicked(owner);
    }

}
