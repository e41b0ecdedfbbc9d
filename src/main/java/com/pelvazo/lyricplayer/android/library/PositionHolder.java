/*
 * Mutable pair of ints, a position and an offset, that is always set together through setPosition
 * and read back separately.
 */
package com.pelvazo.lyricplayer.android.library;

public final class PositionHolder
{
    private int first;
    private int second;

    public PositionHolder()
    {
        // A holder that was never set reads back -1 for both values.
        setPosition(-1, -1);
    }

    public final int getFirst()
    {
        return first;
    }

    public final int getSecond()
    {
        return second;
    }

    public final void setPosition(int pos, int offset)
    {
        first = pos;
        second = offset;
    }
}
