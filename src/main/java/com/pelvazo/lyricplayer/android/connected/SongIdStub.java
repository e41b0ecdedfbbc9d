/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvazo.lyricplayer.android.connected;

public final class SongIdStub
{
}
