/*
 * Tip condition that holds when "songid-use" exceeds "share_songid_cnt" by more than mThreshold;
 * both counts are read fresh and nothing is stored after display.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.common.UserSession;

public class SongIDNoShareCondition extends TipCondition {

    private int mThreshold;

    public SongIDNoShareCondition(int threshold) {
        super("songid-no-share");

        mThreshold = threshold;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long cntSongId = UserSession.getOptionCnt(ctx, "songid-use");
        long cntShare = UserSession.getOptionCnt(ctx, "share_songid_cnt");

        // For example, 8 uses and 2 shares pass a threshold of 5, since 6 > 5.
        return (cntSongId - cntShare > mThreshold);
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
    }

}
