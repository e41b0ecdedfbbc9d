package com.pelvazo.lyricplayer.android.test;

/**
 * Each constant's name builds the preference keys and the distribution URL; a flag says whether to
 * post an impression when a new group is assigned on fetch.
 */
public enum ABExperimentName {
    
    //defined/testing constants for experiments
    //when doing an experiment in production, you can add the constants here
    
    PLACEHOLDER("placeholder", false);

    public static final boolean ENABLED = false;
    private String mName;
    private boolean mPostImpressionOnFetch;
    
    ABExperimentName(String name, boolean postImpressionOnFetch) {
        mName = name;
        mPostImpressionOnFetch = postImpressionOnFetch;
    }
    
    public String getName() {
        return mName;
    }
    
    public boolean getPostImpressionOnFetch() {
        return mPostImpressionOnFetch;
    }
    
    @Override
    public String toString() {
        return mName;
    }

}
