package com.pelvazo.common.twapi.model;

/**
 * Holds the version and group id returned after a lyric update; both stay 0 until set.
 */
public class LyricUpdateResult {
    private int mLyricVersion;
    private int mGroupId;

    public LyricUpdateResult() {
    }

    /**
     * @param lyricVersion the mLyricVersion to set
     */
    public void setLyricVersion(int lyricVersion) {
        mLyricVersion = lyricVersion;
    }

    /**
     * @return the mLyricVersion
     */
    public int getLyricVersion() {
        return mLyricVersion;
    }

    /**
     * @param groupId the mGroupId to set
     */
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    /**
     * @return the mGroupId
     */
    public int getGroupId() {
        return mGroupId;
    }

}
