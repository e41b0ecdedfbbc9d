/*
 * Declares an empty interface that serves only as a marker type.
 */
package com.pelvazo.lyricplayer.android.activity;

public interface SideNavigatorCallback {
}
