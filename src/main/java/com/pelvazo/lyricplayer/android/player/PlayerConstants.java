/*
 * Declares an empty, package-private final class with no members.
 */
package com.pelvazo.lyricplayer.android.player;

final class PlayerConstants
{
}
