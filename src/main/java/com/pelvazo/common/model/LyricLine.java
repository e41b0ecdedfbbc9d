package com.pelvazo.common.model;

import java.io.Serializable;

/**
 * One line of lyrics with an optional timeline position; a negative position means the line is
 * untimed.
 */
public class LyricLine implements Serializable
{
    private long   mPosition = -1;        // position of the lyric on the timeline
    private String mLyricString = "";     // the actual text of the lyric
    private int    mIndex = -1;           // keeps track of index in the line of lyrics, 0 -> n-1
    
    /**
     * Any negative position counts as untimed, not just this value.
     */
    public static final int NO_POSITION = -1;
    
    public LyricLine(final int index, final long position, final String lyricString)
    {
        this.mIndex = index;
        this.mPosition = position;
        this.mLyricString = lyricString;
    }
    
    public String getLyricString()
    {
        return mLyricString;
    }
    
    public long getPosition()
    {
        return mPosition;
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public void setPosition(final long position)
    {
        mPosition = position;
    }
    
    public boolean hasTiming()
    {
        // True for position 0 and above, so a line at the very start still counts as timed.
        return mPosition >= 0;
    }
    
    public void clearPosition()
    {
        mPosition = NO_POSITION;
    }

    @Override
    public String toString()
    {   
        return mLyricString;
    }
    
}
