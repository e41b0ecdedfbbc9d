/*
 * Tip condition that holds when the "play_cnt" option count exceeds "share_cnt" by more than
 * mThreshold; it keeps no state between calls.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.common.UserSession;

public class PlayNoShareCondition extends TipCondition {

    private int mThreshold;
    
    public PlayNoShareCondition(int threshold) {
        super("play-no-share");
        
        mThreshold = threshold;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long cntPlay = UserSession.getOptionCnt(ctx, "play_cnt");
        long cntShare = UserSession.getOptionCnt(ctx, "share_cnt");
        
        // A gap exactly equal to the threshold fails: 20 plays and 10 shares with a threshold of
        // 10 give false.
        return (cntPlay - cntShare > mThreshold);
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
    }

}
