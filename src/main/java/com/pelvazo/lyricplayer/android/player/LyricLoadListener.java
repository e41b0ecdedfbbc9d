/*
 * Starts a lyric load for a song chosen in the lyric view, cancelling any earlier one. The pending
 * load is kept in the activity's songCache, and results come back through a LyricLoadCallback tied
 * to this listener.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.SongActionListener;

// loads lyrics on request from the lyric view
final class LyricLoadListener implements SongActionListener {

	final AbsPlayerActivity activity;
	
	private LyricLoadListener(AbsPlayerActivity albumArtWatcher){ 
		activity = albumArtWatcher;
	}
	
	@Override
	public final void onSongSelected(Song song, String tag) {
		// Cancelling first means only the latest selection can deliver lyrics.
		onCleared();
		
		// A null song, or a missing or empty title or artist, skips loading and sets the lyric
		// state's status instead.
		if(null == song || null == song.title || 0 == song.title.length() || null == song.artist || 0 == song.artist.length())
		{
			// missing title or artist: update the lyric state instead of loading
			activity.lyricView.getLyricState().setStatus(5);
		}
		else
		{
			LyricLoadCallback cb = new LyricLoadCallback(this);
			// The returned handle is kept so onCleared can cancel it.
			activity.songCache = activity.getMainActivity().getCacheService()
					.getLyricsLoader().loadLyric(song, tag, cb);
		}
	}
	
	@Override
	public final void onCleared() {
		if(null != activity.songCache)
		{
			activity.songCache.cancel();
			activity.songCache = null;
		}
	}
}
