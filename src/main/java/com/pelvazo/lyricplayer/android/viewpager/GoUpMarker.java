/*
 * Declares one boolean query, goUpToMe, for implementing classes.
 */
package com.pelvazo.lyricplayer.android.viewpager;

public interface GoUpMarker {
    boolean goUpToMe();
}
