package com.pelvazo.lyricplayer.android.viewpager;

import com.pelvazo.lyricplayer.android.fragments.FragmentStateVisibilityManager;

/**
 * Gets called when visibility of the fragment changes.
 *
 */
public interface IVisibilityListener {
    /**
     * Gives the manager that tracks this fragment's visible state.
     */
    FragmentStateVisibilityManager getFragmentVisibilityManager();
    void onFragmentShow();
    void onFragmentHide();
}
