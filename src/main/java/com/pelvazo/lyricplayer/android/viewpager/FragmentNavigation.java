package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.Fragment;

/**
 * Used to make navigation with ConFragmentManager more transparent.
 * Define an interface that helps to get some results from the fragment
 * that initiated starting another one.
 * 
 */
public interface FragmentNavigation {
    /**
     * Stores information about requested fragment.
     * 
     * @param fragment
     */
    public void setRequestedFragment(Fragment fragment);

    /**
     * Counterpart of setRequestedFragment; returns whatever fragment was stored last.
     */
    public Fragment getRequestedFragment();    

    /**
     * Stores information about result of the fragment being closed.
     * @param result
     */
    public void setFragmentResult(FragmentResult result);

    /**
     * Counterpart of setFragmentResult; returns the result stored for the fragment that closed.
     */
    public FragmentResult getFragmentResult();
    
    /**
     * Check whether it's okay to show fragment on top of current one.
     */
    public boolean canShowNewFragmentAbove(Fragment newFragment);
}
