/*
 * Tip condition that holds when a screen has been used more than a threshold number of times
 * beyond its more-usage count; both counts are read fresh each time and nothing is stored.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.common.UserSession;

public class LowMoreUsageCondition extends TipCondition {

    private String mScreenId;
    private int mThreshold;
    
    public LowMoreUsageCondition(String screenId) {
        this(screenId, 20);
    }
    
    public LowMoreUsageCondition(String screenId, int threshold) {
        super("extra-press4-" + screenId);
        
        mScreenId = screenId;
        mThreshold = threshold;
    }
    
    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long extraCnt = UserSession.getMoreUsageCount(ctx, mScreenId);
        long screenCnt = UserSession.getScreenUsageCount(ctx, mScreenId);
        
        // The comparison is strict: 40 screen uses and 20 more uses fail the default threshold of
        // 20, and 41 screen uses pass.
        return (screenCnt - extraCnt > mThreshold);
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        // we don't need this counter
    }

}
