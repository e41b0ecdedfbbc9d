/*
 * Shows the what's-new dialog with a single OK button. Its message is a common header followed by
 * one of two changelog texts, chosen by whether ads are enabled.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class ChangelogDialog extends DialogConfirmation {
    /**
     * Passing 0 as the message resource makes onCreateDialog fall back to getMessageText.
     * Cancelable is false, so only OK closes the dialog.
     */
    public void setArguments() {
        super.setArguments(null, 0, R.string.whats_new, 0, 
                TEXT_BTN_OK, 0, false, false);
    }
    
    @Override
    protected String getMessageText()
    {
        String msg = getString(R.string.changelog_header)+"\n\n";
        
        if(getFragmentActivity().getAppConfig().isAdsEnabled()){
            //for free version
            msg += getString(R.string.changelog);
        }
        else
        {
            //for Pro version
            msg += getString(R.string.changelog_pro);
        }
        
        return msg;
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.CHANGELOG;
    }

}
