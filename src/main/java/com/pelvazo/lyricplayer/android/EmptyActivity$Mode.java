/*
 * Empty-activity modes, sent by ordinal, so constant order matters.
 */
package com.pelvazo.lyricplayer.android;

public enum EmptyActivity$Mode {
    NO_SPACE, UNAVAILABLE_FOR_REGION,
}
