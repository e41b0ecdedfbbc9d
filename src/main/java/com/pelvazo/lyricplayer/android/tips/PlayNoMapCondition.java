/*
 * Tip condition that holds when the "play_cnt" option count exceeds "map_cnt" by more than
 * mThreshold; nothing is stored after display.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.common.UserSession;

public class PlayNoMapCondition extends TipCondition {

    private int mThreshold;
    
    public PlayNoMapCondition(int threshold) {
        super("play-no-map");
        
        mThreshold = threshold;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long cntPlay = UserSession.getOptionCnt(ctx, "play_cnt");
        long cntMap = UserSession.getOptionCnt(ctx, "map_cnt");
        
        // For example, 30 plays and 5 maps pass a threshold of 24 but not one of 25.
        return (cntPlay - cntMap > mThreshold);
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
    }

}
