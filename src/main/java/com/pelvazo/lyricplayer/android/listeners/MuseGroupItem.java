/*
 * Wraps an inbox song for grouping. The collision constructor stores only the song, leaving the
 * user null and the play count at 0. The song-and-listener constructor records both and starts the
 * count at 1, which incPlyCount raises by one per call.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.discover.SongInboxCollision;
import com.pelvazo.common.discover.SongInboxListener;
import com.pelvazo.common.discover.SongInboxSong;
import com.pelvazo.common.discover.SongInboxSongAbs;

public class MuseGroupItem {
	private SongInboxSongAbs mSong;
	private SongInboxListener mUser;
	private int mPlayCount;
	public int getPlayCount() {
		return mPlayCount;
	}

	
	public MuseGroupItem(SongInboxCollision s) {
		mSong = s;
	}
	

	public SongInboxSongAbs getInboxSong() {
		return mSong;
	}
	
	public MuseGroupItem(SongInboxSong song, SongInboxListener user) {
		mSong = song;
		mUser = user;
		mPlayCount = 1;
	}
	public static String getKey(SongInboxSongAbs song) {
		// The key is the artist directly followed by the title with no separator, e.g. artist
		// "Foo" and title "Bar" give "FooBar".
		return song.getArtist() + song.getTitle();
	}
	
	public SongInboxListener getUser() {
		return mUser;
	}

	public void incPlyCount() {
		mPlayCount++;		
	}

}
