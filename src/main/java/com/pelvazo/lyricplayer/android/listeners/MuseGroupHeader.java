/*
 * Pairs a group count with a listener; the count has no setter and is fixed by the constructor,
 * while the listener can be replaced later.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.discover.SongInboxListener;

public class MuseGroupHeader {
	int count;
	private SongInboxListener mMuse;
	
	public MuseGroupHeader(int count, SongInboxListener muse) {
		this.count = count;
		mMuse = muse;
	}
	
	public MuseGroupHeader() {}
	
	public int getCount() {return count;}
	public SongInboxListener getMuse() {
		return mMuse;
	}
	public void setMuse(SongInboxListener muse) {
		mMuse = muse;
	}
	
}
