/*
 * Interface with no members, usable only as a type tag.
 */
package com.pelvazo.lyricplayer.android;

public interface MarkerInterface {}
