package com.pelvazo.lyricplayer.android.common;

import java.io.Serializable;

public class LyricLine implements Serializable {
	/**
	 * Any negative position means untimed; -1 is the value used for that.
	 */
	public static final int NO_POSITION = -1;
	private long mPosition = -1;
	/**
	 * The constructor overwrites these defaults, so a null text passed in stays null.
	 */
	private String mLyricString = ""; 
	private int mIndex = -1;
	
	public LyricLine(int index, long position, String lyricLine) {
		mIndex = index;
		mPosition = position;
		mLyricString = lyricLine;
	}
	
	/**
	 * @return The string of text that makes up this lyric line
	 */
	public String getLyricString() {
		return mLyricString;
	}
	
	/**
	 * @return The position, in milliseconds, at which this lyric occur in the song
	 */
	public long getPosition() {
		return mPosition;
	}
	
	/**
	 * @return The index position of this line in a list
	 */
	public int getIndex() {
		return mIndex;
	}

	public void setPosition(long pos) {
		mPosition = pos;
	}

	/**
	 * @return returns true if this is a proper timed lyric, false if it is an untimed lyric
	 */
	public boolean hasTiming() {
		// Zero counts as timed, so a line at the very start of the song still has timing.
		return (mPosition >= 0) ? true : false;
	}
	
	public void clearPosition() {
		mPosition = -1;
	}

	public String toString() {
		return mLyricString;
	}
}
