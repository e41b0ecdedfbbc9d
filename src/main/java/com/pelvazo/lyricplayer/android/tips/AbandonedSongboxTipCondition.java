/*
 * Tip condition that holds when screen "0" has been used at least mThreshold times more than the
 * busier of screens "114" and "7". After each display, it stores the current screen "0" count as a
 * baseline in the tips preferences, under the condition id followed by "base".
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import android.content.SharedPreferences;

import com.pelvazo.common.UserSession;

public class AbandonedSongboxTipCondition extends TipCondition {

    private static final String PREFS_COUNT_BASE = "base";

    private int mThreshold;

    public AbandonedSongboxTipCondition(String screenId, String tipId, int threshold) {
        super(screenId + " " + tipId);

        mThreshold = threshold;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        SharedPreferences prefs = TipsList.getPrefs(ctx);
        
        long base = prefs.getLong(getId() + PREFS_COUNT_BASE , 0);
        
        long cntMain = UserSession.getScreenUsageCount(ctx, "0") - base;        
        long cntOther1 = UserSession.getScreenUsageCount(ctx, "114") - base;
        long cntOther2 = UserSession.getScreenUsageCount(ctx, "7") - base;
        
        // For example, counts of 30, 10 and 12 with a base of 5 give 25 - 7 = 18, which passes any
        // threshold of 18 or less; equality passes.
        return mThreshold <= (cntMain - Math.max(cntOther1, cntOther2));
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long cntMain = UserSession.getScreenUsageCount(ctx, "0");
        
        SharedPreferences.Editor editor = TipsList.getPrefs(ctx).edit();
        editor.putLong(getId() + PREFS_COUNT_BASE, cntMain);
        editor.commit();
    }
}
