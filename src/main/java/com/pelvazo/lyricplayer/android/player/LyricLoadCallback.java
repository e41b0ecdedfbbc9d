/*
 * Receives the result of a lyric load started by LyricLoadListener and passes it to that
 * listener's activity lyric view.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.CacheListener;

final class LyricLoadCallback implements CacheListener {

	final LyricLoadListener loader;
	
	LyricLoadCallback(LyricLoadListener l)
	{
		loader = l;
	}
	
    /** Called with the loaded lyrics. */
	@Override
    public final void onLyricLoaded(Object ly)
    {   	
    	final Lyric lyric = (Lyric) ly;
    	loader.activity.lyricView.setLyric(null, lyric);
		// A stored position of -1 becomes 0, so the lyrics start from the top; any other value is
		// passed through unchanged.
		loader.activity.lyricView.setPosition(loader.activity.position == -1 ? 0 : loader.activity.position);
    }

	@Override
    public final void onStart() { } 	

	@Override
    public final void onFinish() { }

    /** Called with a loading error. */
	@Override
    public final void onError(NetworkDataError err, int reqCnt)
    {
		// Errors are passed with a null lyric, so the view receives the error in place of lyrics.
		loader.activity.lyricView.setLyric(err, null);
    }
}
