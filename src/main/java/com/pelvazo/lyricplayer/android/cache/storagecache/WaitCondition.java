package com.pelvazo.lyricplayer.android.cache.storagecache;

/** Provides a wait condition that must be checked periodically. */
interface WaitCondition
{
    /** @return true if should continue waiting */
    boolean toContinue();
}
