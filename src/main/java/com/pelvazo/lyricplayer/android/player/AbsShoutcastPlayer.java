/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvazo.lyricplayer.android.player;

public class AbsShoutcastPlayer {
}
