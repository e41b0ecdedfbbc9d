/*
 * Receives pager scroll state changes as a single int value.
 */
package com.pelvazo.lyricplayer.android.viewpager;

public interface IViewPagerChangeListener {
    void onPageScrollStateChanged(int state);
}
