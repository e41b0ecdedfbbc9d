/*
 * Turns the fragment's item into a ContextSong and starts the default preview through a new
 * SongPreviewHelper on the main activity. owner.item is read at click time.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.view.View;

import com.pelvazo.common.model.ContextSong;

final class SongDetailsAddToPlaylistClick implements View.OnClickListener
{
    final SongDetailsFragment owner;

    SongDetailsAddToPlaylistClick(final SongDetailsFragment detailsView)
    {
        this.owner = detailsView;
    }

    @Override
    public final void onClick(View v)
    {
        final ContextSong song = owner.item.toContextSong();
        new SongPreviewHelper(SongDetailsFragment.getMainActivity(owner))
				.startDefaultPreview(song);
    }

}
