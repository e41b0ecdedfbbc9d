/*
 * Background task that loads one song by id and hands it to a SongCallback. b() builds the Song
 * through loadSong(), and a() takes that TaskResult and passes its song on. An empty song becomes
 * null, and an exception is logged and wrapped in the result instead of being thrown.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.model.Song;

final class SongInfoTask extends android.support.v4.content.a
{
    private Context context;
    private SongCallback listener;
    private int songId;

    @Override
    protected final void a(Object obj) {
    	TaskResult result = (TaskResult)obj;
        // The song is delivered only when c() returns false and a listener was given. The cast
        // relies on b(), which always returns a TaskResult.
        if (!c() && listener != null)
        {
            listener.onSong((Song)result.result);
        }
    }

    @Override
    protected final Object b() {
    	return loadSong();
    }

	public SongInfoTask(Context ctx, SongCallback callback, int songId)
    {
        context = ctx;
        listener = callback;
        this.songId = songId;
    }

    private TaskResult<Song> loadSong()
    {
        try
        {
            Song song = new Song(context, songId);
            // a song that could not be loaded is reported as null
            if (song.isEmpty())
            {
                song = null;
            }
            return new TaskResult<Song>(song);
        }
        catch (Exception t)
        {
        	Log.verboseWithThrowable("ContextListActivity::TaskLoadSongInfo::doInBackground: failed", t);
            return new TaskResult<Song>(t);
        }
    }
}
