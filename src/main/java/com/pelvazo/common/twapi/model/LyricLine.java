/*
 * Represents one lyric line with its text, index and a playback position, where NO_POSITION marks
 * a line without timing. Lines are compared on all three values.
 */
package com.pelvazo.common.twapi.model;

import java.io.Serializable;

public class LyricLine implements Serializable {
	private static final long serialVersionUID = 2L;

	public static final int NO_POSITION = -1;

	private long mPosition = NO_POSITION;
	private String mLyricString = "";
	private int mIndex = -1;

	public LyricLine(int index, long position, String lyricLine) {
		this.mIndex = index;
		this.mPosition = position;
		this.mLyricString = lyricLine;
	}

	/**
	 * Copies all three fields; the text string is shared, which cannot cause changes to leak
	 * because strings are immutable.
	 */
	public LyricLine(LyricLine lyricLine) {
		this.mPosition = lyricLine.mPosition;
		this.mLyricString = lyricLine.mLyricString;
		this.mIndex = lyricLine.mIndex;
	}

	public String getLyricString() {
		return mLyricString;
	}

	public long getPosition() {
		return mPosition;
	}
	
	public int getIndex() {
		return mIndex;
	}

	public void setPosition(long position) {
		mPosition = position;
	}

  /**
   * Any negative position counts as untimed, not just NO_POSITION, while a position of 0 is timed.
   */
  public boolean hasTiming() {
    return mPosition >= 0;
  }

	public void clearPosition() {
      this.mPosition = NO_POSITION;
	}

	@Override
	public String toString() {
		return mLyricString;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;

		if (o instanceof LyricLine) {
			LyricLine to = (LyricLine) o;

			eq = (mPosition == to.mPosition) && mIndex == to.mIndex && mLyricString.equals(to.mLyricString);
		}

		return eq;
	}
}
