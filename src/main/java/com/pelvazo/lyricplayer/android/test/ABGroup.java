/*
 * Pairs a group name with its share of users, a fraction that ExperimentFetch sets after
 * construction from the group element's text.
 */
package com.pelvazo.lyricplayer.android.test;

class ABGroup {
    
    private float mProportion;
    private String mName;
    
    public void setProportion(float proportion) {
        mProportion = proportion;
    }
    
    public String getName() {
        return mName;
    }
    
    public float getProportion() {
        return mProportion;
    }
    
    public ABGroup(String name) {
        mName = name;
    }

}
