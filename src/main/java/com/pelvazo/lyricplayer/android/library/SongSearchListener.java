/*
 * Song callback that opens a song search results screen, seeded with the song's artist and title,
 * through the activity's navigator.
 */
package com.pelvazo.lyricplayer.android.library;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;

final class SongSearchListener implements SongCallback
{
    final com.pelvazo.lyricplayer.android.library.ContextListActivity activity;

    SongSearchListener(ContextListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onSong(Song song)
    {
        // A null song, which SongInfoTask reports for a song that could not be loaded, opens no
        // screen.
        if (song != null)
        {
            SongSearchResultsActivity f =
                    new SongSearchResultsActivity();
            f.setSearchRequest( song.artist, song.title );
            activity.getNavigator().show(f);
        }
    }
}
