package com.pelvazo.lyricplayer.android.viewpager;

/**
 * The name the result-receiving screens use for FragmentResultHandler: ScreenNavigator delivers a
 * result to a target fragment that is a FragmentResultHandler.
 */
public interface FragmentResultListener extends FragmentResultHandler {
}
