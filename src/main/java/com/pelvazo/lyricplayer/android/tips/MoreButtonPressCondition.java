/*
 * Tip condition comparing how often a screen was used against how often its more button was
 * pressed, as counted through saveMoreButtonPress. After each display, it saves the screen count
 * in the tips preferences as a baseline that evaluate subtracts from both counts.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import android.content.SharedPreferences;

import com.pelvazo.common.UserSession;

public class MoreButtonPressCondition extends TipCondition {

    private static final String PREF_MORE_BUTTON_CNT = "more_button_on_screen_";

    private int mThreshold;
    private String mScreenId;

    public MoreButtonPressCondition(String screenId, int threshold) {
        // Every instance shares the id "cond1", so adding a second one to the same TipsList makes
        // addTip throw.
        super("cond1");

        mThreshold = threshold;
        mScreenId = screenId;
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        SharedPreferences prefs = TipsList.getPrefs(ctx);

        long base = prefs.getLong(PREF_MORE_BUTTON_CNT + mScreenId, 0);

        long countFeature = UserSession.getOptionCnt(ctx, PREF_MORE_BUTTON_CNT + mScreenId) - base;
        long countScreen = UserSession.getScreenUsageCount(ctx, mScreenId) - base;

        return (countScreen - countFeature) > mThreshold;
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        long countScreen = UserSession.getScreenUsageCount(ctx, mScreenId);

        SharedPreferences.Editor editor = TipsList.getPrefs(ctx).edit();
        editor.putLong(PREF_MORE_BUTTON_CNT + mScreenId, countScreen);
        editor.commit();
    }

    /**
     * This must be called on each press for evaluate to see it; the option name matches the key
     * built in evaluate, and the same string also names the stored baseline.
     */
    public static final void saveMoreButtonPress(Context ctx, String screenName) {
        UserSession.incOptionCnt(ctx, PREF_MORE_BUTTON_CNT + screenName);
    }

}
