/*
 * Tip condition that holds only when the app config reports a media store provider for the
 * context; showing the tip changes no state.
 */
package com.pelvazo.lyricplayer.android.tips;

import android.content.Context;

import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

public class PartnerExisitsCondition extends TipCondition {

    public PartnerExisitsCondition() {
        super("partner_store_exists");
    }

    @Override
    public boolean evaluate(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        return AbsAppConfigSettings.getInstance().getMediaStoreProvider(ctx) != null;
    }

    @Override
    public void afterDisplay(Context ctx, PreferenceTools tipPrefs, Tip tip) {
        // don't care
    }

}
