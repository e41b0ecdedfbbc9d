package com.pelvazo.lyricplayer.android.tageditor.common;

/**
 * Enumeration to define possible song types,
 * used as bits of a mask.
 */
public enum SongType {
    ALARM       ,   // alarm sound
    MUSIC       ,   // music file
    NOTIFICATION,   // notification sound
    PODCAST     ,   // podcast
    RINGTONE    ;   // ringtone
    
    /**
     * Bits follow ordinal(), so inserting or reordering constants changes the meaning of saved
     * masks, e.g. PODCAST is bit 3 = 8.
     */
    public boolean has(int mask) {
        return ((1 << ordinal()) & mask) != 0;
    }

    public int set(int mask, boolean on) {
        int tmp = (1 << ordinal());
        if (on) {
            return mask | tmp;
        } else {
            return mask & ~tmp;
        }
    }
}
