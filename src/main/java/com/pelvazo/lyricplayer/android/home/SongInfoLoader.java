/*
 * Finds the first song in the media library and loads it as a Song inside b(), wrapping it or any
 * Throwable in a TaskResult. A negative id (no songs) or an empty Song both yield a null result.
 * a() passes the result to DashboardHelper.onLoadSongInfoFinished, and does nothing when c() is
 * true or after detach.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.model.Song;

/** async task loader for a song info */
final class SongInfoLoader extends android.support.v4.content.a {
    private DashboardHelper helper;
    private Context context;
    
    public SongInfoLoader(DashboardHelper helper_) {
        helper = helper_;
        // The context is taken from helper.activity at construction, so the helper must already
        // have its activity.
        context = helper.activity.getApplicationContext();
    }
    
    @Override
    protected final Object b() {
        return loadSongInfo();
    }
    
    /**
     * Run before we update the UI with the loaded object.
     *  don't do this, if the loader has been cancelled
     */
    @Override
    protected final void a(Object data) {
        if (c())
            return;
        
        @SuppressWarnings("unchecked")
        TaskResult<Song> tmp = (TaskResult<Song>)data;
        
        if (helper != null) {
            // A null TaskResult is forwarded as a null song rather than skipped.
            helper.onLoadSongInfoFinished((tmp != null) ? tmp.result : null);
        }
    }
    
    private TaskResult<Song> loadSongInfo() {
        Song result = null;
        try {
            int anyId = MediaQueries.getFirstSongId(context);
            if (anyId < 0) {
                Log.d("DashboardHelper::TaskLoadSongInfo: no song in library");
            } else {
                Song tmp = new Song(context, anyId);
                // An id can still produce an empty Song; that case is reported the same as having
                // no song.
                if (!tmp.isEmpty()) {
                    result = tmp;
                }
            }
        } catch (Throwable t) {
            Log.vt("DashboardHelper::TaskLoadSongInfo::doInBackground: failed", t);
            return new TaskResult<Song>(t);
        }
        
        return new TaskResult<Song>(result);
    }

    /**
     * untie from helper - when helper gets detached, we no longer wish to
     * be touching it.
     */
    public final void detach() {
        helper = null;
    }
}
