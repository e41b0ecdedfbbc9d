/*
 * Single-method callback with no arguments, invoked through onRefresh.
 */
package com.pelvazo.lyricplayer.android.player.module;

public interface RefreshListener {

    public void onRefresh();

}
