/*
 * Tip condition that holds when screen "5" has been used more than mThreshold times beyond the
 * "map_note_click" option count; it stores nothing.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.common.UserSession;

public class MapNoListenerClickCondition extends TipCondition {

    private int mThreshold;
    
    public MapNoListenerClickCondition(int threshold) {
        super("map-no-click");
        
        mThreshold = threshold;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long cntClick = UserSession.getOptionCnt(ctx, "map_note_click");
        long cntMap = UserSession.getScreenUsageCount(ctx, "5");
        
        // For example, 15 uses and 4 clicks pass a threshold of 10, since 11 > 10.
        return (cntMap - cntClick > mThreshold);
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        // don't need to do anything
    }

}
