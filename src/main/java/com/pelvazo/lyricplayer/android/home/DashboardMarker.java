package com.pelvazo.lyricplayer.android.home;

/**
 * Tag interface
 */
public interface DashboardMarker {

}
