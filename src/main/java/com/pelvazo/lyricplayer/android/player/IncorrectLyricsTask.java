/*
 * Flags the current song's lyrics as incorrect through FlagSongTask and confirms with a long toast
 * when the task finishes.
 */
package com.pelvazo.lyricplayer.android.player;

import android.widget.Toast;

import com.pelvazo.common.twapi.task.FlagSongTask;
import com.pelvazo.lyricplayer.R;

final class IncorrectLyricsTask extends FlagSongTask
{

    final ViewPagerFragmentNowPlayingMenu menu;

    IncorrectLyricsTask(ViewPagerFragmentNowPlayingMenu menu)
    {
        super();
        this.menu = menu;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The result is not inspected, so the same message appears for every outcome.
        Toast.makeText(this.menu.getActivity(),
          this.menu.getActivity().getString(R.string.incorrect_lyrics_flagged),
          Toast.LENGTH_LONG).show();
    }
}
