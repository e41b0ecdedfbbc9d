/*
 * When the main UI appears, picks the first tip whose conditions pass and asks the activity to
 * show it as a service dialog. mTipState tracks whether a request is waiting, so later onUiShown
 * calls do not replace or re-request a queued tip. Tips are built once, in the constructor. SMPM
 * builds get none, so no tip is ever chosen for them.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.viewpager.ServiceDialogState;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

/**
 * Manages tips (TipDialog instances) displaying and evaluation of conditions
 * when to display them.
 */
public class TipsManager {
    private MainTabbedActivity mActivity;
    
    private ArrayList<Tip> mTips;
    
    /**
     * Only the runnable, which sets SHOWN, and a request that is not displayed, which sets QUEUED,
     * change this value.
     */
    private ServiceDialogState mTipState = ServiceDialogState.NONE;
    private Tip mTipToShow;

    public TipsManager(MainTabbedActivity activity) {
        mActivity = activity;
        if (!mActivity.getAppConfig().isBuildForSMPM()) {
            mTips = createTips(mActivity.getApplicationContext());
        }
    }

    public void onUiShown() {
        if (mTipState != ServiceDialogState.QUEUED) {
            mTipToShow = getTipToShow();
            if (mTipToShow != null) {
                // The runnable reads the mTipToShow field at the time it runs. The field is not
                // reassigned while the state is QUEUED, so the runnable shows the tip chosen when
                // it was queued.
                boolean dialogDisplayed = mActivity.requestServiceDialog(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TipsManager::onUiShown::run: ");
                        mTipState = ServiceDialogState.SHOWN;
                        TipDialog d = new TipDialog();
                        d.setArguments(mTipToShow);
                        mActivity.getScreenNavigator().show(d);
                    }
                }, MainTabbedActivity.ServiceDialogPriority.APP_UPDATE);

                if (!dialogDisplayed) {
                    mTipState = ServiceDialogState.QUEUED;
                }
            }
        }
    }
    
    /**
     * List order sets priority, because getTipToShow returns the first match. "facebook" would win
     * if both tips passed, but its sessions {5, 15} never overlap the rating tip's {10, 20}.
     */
    public ArrayList<Tip> createTips(Context ctx) {
        
        ArrayList<Tip> tips = new ArrayList<Tip>();
        
        Tip t;

        t = new Tip("facebook", R.string.tip_facebook_header,
                R.string.tip_facebook_message, R.drawable.icon_facebook,
                R.string.tip_facebook_link, R.string.like_us, "Liked on Facebook");
        t.addCondition(new AppUsagesCondition(new int[] {5, 15}));
        tips.add(t);

        t = new Tip("five_stars", R.string.tip_rate_header,
                R.string.tip_rate_message, R.drawable.icon_stars,
                mActivity.getAppConfig().isBuildForPro() ? R.string.tip_rate_link_pro : R.string.tip_rate_link,
                R.string.rate_us, "Rate on Market");
        t.addCondition(new AppUsagesCondition(new int[] {10, 20}));
        tips.add(t);
        
        return tips;
    }
    
    private Tip getTipToShow() {
        if (mTips != null) {
            Context ctx = mActivity.getApplicationContext();
            PreferenceTools prefs = mActivity.getPreferences();
            for (Tip t : mTips) {
                if (t.shouldDisplay(ctx, prefs)) {
                    return t;
                }
            }
        }
        
        return null;
    }
}
