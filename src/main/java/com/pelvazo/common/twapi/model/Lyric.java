/*
 * Holds a lyric's version, group, locked and blocked codes plus its ordered lines, and compares
 * them by value. The copy constructor makes a deep copy by cloning each LyricLine, while the
 * four-argument constructor keeps the caller's list itself.
 */
package com.pelvazo.common.twapi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Lyric implements Serializable {
	private static final long serialVersionUID = 2L;

	private int mGroupId;
	private int mLockedCode;
	private int mBlockedCode;
	private int mVersion;
	private ArrayList<LyricLine> mLines;

	public Lyric() {}

	public Lyric(Lyric lyric) {
		this.mVersion = lyric.mVersion;
		this. mBlockedCode = lyric.mBlockedCode;
		this.mGroupId = lyric.mGroupId;
		this.mLockedCode = lyric.mLockedCode;

		this.mLines = new ArrayList<LyricLine>(lyric.mLines.size());
		for(LyricLine line : lyric.mLines) {
			this.mLines.add(new LyricLine(line));
		}
	}

	/**
	 * The blocked code is not a parameter and starts at 0. A null list becomes an empty one, so a
	 * Lyric built here never holds a null list.
	 */
	public Lyric(int version, int groupId, int lockedCode, ArrayList<LyricLine> lines) {
		mVersion = version;
		mGroupId = groupId;
		mLockedCode = lockedCode;
		mLines = lines == null ? new ArrayList<LyricLine>() : lines;
	}

	public int getVersion() {
		return mVersion;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public int getLockedCode() {
		return mLockedCode;
	}

	public ArrayList<LyricLine> getLines() {
		return mLines;
	}

	public int getBlockedCode() {
		return mBlockedCode;
	}

	public void setBlockedCode(int blockedCode) {
		this.mBlockedCode = blockedCode;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;

		if (o instanceof Lyric) {
			Lyric to = (Lyric) o;

			eq = (mVersion == to.mVersion)
			  && (mBlockedCode == to.mBlockedCode)
			  && (mGroupId == to.mGroupId)
			  && (mLockedCode == to.mLockedCode)
			  && (mLines == null ? to.mLines == null : mLines.equals(to.mLines));
		}

		return eq;
	}

  /**
   * Gives a null-tolerant comparison: two nulls or the same reference count as equal, a single
   * null does not, and any other pair defers to the instance equals.
   */
  public static boolean equals(Lyric left, Lyric right) {
    boolean eq = false;
    if (left == right) {
      eq = true;
    } else if (!(left == null || right == null)) {
      eq = (left.equals(right));
    }

    return eq;
  }
}
