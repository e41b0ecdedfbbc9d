/*
 * Holds one experiment's name, the user's active group name, the groups parsed from its
 * distribution, and its start date in milliseconds.
 */
package com.pelvazo.lyricplayer.android.test;

import java.util.ArrayList;
import java.util.List;

public class ABExperiment {
    
    String mGroupName;
    ABExperimentName mName;
    List<ABGroup> mGroups;
    /**
     * Package-visible like mGroupName so ExperimentFetch can set it directly; it stays 0 until a
     * start date is parsed.
     */
    long mStartDate;
    
    public ABExperiment(ABExperimentName experimentName, String activeGroup) {
        mGroupName = activeGroup;
        mName = experimentName;
        mGroups = new ArrayList<ABGroup>();
    }
    
    public ABExperimentName getName() {
        return mName;
    }
    
    public String getActiveGroupName() {
        return mGroupName;
    }
    
    void addGroup(ABGroup group) {
        mGroups.add(group);
    }
    
    List<ABGroup> getGroups() {
        return mGroups;
    }
}
