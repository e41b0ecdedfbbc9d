/*
 * Decides whether a tip may appear, based on the app's session counter, which UserSession keeps
 * under the option "sessions_cnt_for_tips". evaluate passes only when the current session number
 * is listed in the usages array and this tip has not already been shown in that session.
 * afterDisplay stores the current session number under the tip id, so the same session cannot pass
 * a second time.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * Tip condition depending on usages count of the app.
 */
public class AppUsagesCondition extends TipCondition {
    
    private static final long serialVersionUID = 1L;
    
    private int[] mUsagesCount;
    
    public AppUsagesCondition(int[] usages) {
        super("app_usage");
        mUsagesCount = usages;
    }
    
    @Override
    public boolean evaluate(Context ctx, PreferenceTools prefs, Tip tip) {

        boolean shouldShow = false;
        
        long curSessionNumber = UserSession.getOptionCnt(ctx,
                "sessions_cnt_for_tips");
        
        int len = mUsagesCount.length;
        // The last element is taken as the largest, so the array is expected in ascending order.
        // With {5, 15}, session 16 fails here without scanning the array. An empty array never
        // passes.
        if (len >= 1 && mUsagesCount[len - 1] >= curSessionNumber) {
            long lastShownSession = prefs.getTipLastShownSessionNumber(tip.getId());
            
            Log.v("AppUsagesCondition::evaluate tip_id=" + tip.getId() +
                ", curSessionNumber=" + curSessionNumber +
                ", lastShownSession=" + lastShownSession);
            
            if (curSessionNumber != lastShownSession) {
                for (int usage : mUsagesCount) {
                    if (usage == curSessionNumber) {
                        shouldShow = true;
                        break;
                    }
                }
            }
        }
        return shouldShow;
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools prefs, Tip tip) {
        // update pref w/ current number
        long curSessionNumber = UserSession.getOptionCnt(ctx,
                "sessions_cnt_for_tips");
        prefs.setTipLastShownSessionNumber(tip.getId(), curSessionNumber);
    }
}
