/*
 * Click listener that only asks its SongDetailsFragment to show the keyboard. It ignores which
 * view was clicked.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

final class SongDetailsOpenClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsOpenClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        owner.showKeyboard();
    }
}
