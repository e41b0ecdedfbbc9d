package com.pelvazo.lyricplayer.android.radio.personal;

/**
 * Simple container class for the info of a result.
 */
public class ResultEntry
{
    public String displayName;
    public String artist;
    public String album;
    public String title;
    /**
     * Left at 0 when the server sends no duration or one that cannot be parsed.
     */
    public int duration;
    public String path;
}
