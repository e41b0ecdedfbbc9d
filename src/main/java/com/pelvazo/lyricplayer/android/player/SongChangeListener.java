/*
 * Reacts to song model changes in the full-screen lyric activity. It refreshes the controls and,
 * when the new song has synced lyrics, shows the sync prompt.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.SongModelListener;

/**
 * Handles changes to the song model
 */
final class SongChangeListener implements SongModelListener
{
    final AbsLyricFullScreenActivity activity;

    SongChangeListener(AbsLyricFullScreenActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final void onSongChanged()
    {
        // song changed
        activity.refreshControls();

        // prompt the user to sync as needed
        if(activity.playerModel.getState().getLyrics().hasLyrics()
                && activity.playerModel.getState().getLyrics().getSyncedLyrics().isSynced())
        {
            // Reached only when lyrics exist and are marked synced, so songs without lyrics get no
            // prompt.
            AbsLyricFullScreenActivity.showSyncPrompt(this.activity);
        }
    }
}
