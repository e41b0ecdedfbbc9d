/*
 * Click listener that submits the comment being typed in its SongDetailsFragment through
 * submitPendingComment. It ignores the clicked view.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

final class SongDetailsButtonClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsButtonClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        SongDetailsFragment.submitPendingComment(owner);
    }

}
