/*
 * Prompts the user to get an external music store app, naming the app store that matches this
 * build. On Continue it opens that app or its store listing.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.DialogInterface;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.library.R;

public class SevenDigitalMarketDialog extends DialogConfirmation {

    @Override
    protected String getTitleText() {
        // The market name comes from the build flag in the app config, so the same dialog names
        // the right store in each store build.
        String marketName = getString((getFragmentActivity().getAppConfig().isBuildForAmazonAppStore() ? R.string.amazon
                : R.string.android));
        return getString(R.string.sevendigital_on_market, marketName);
    }

    /////////////////////////////////////////////////////////////
    // Implementation DialogInterfaceOnClickListener
    /////////////////////////////////////////////////////////////
    @Override
    public void onClick( DialogInterface dialog, int btnSelectedId ) {
        // Only the positive button acts; Close or any other button falls through with nothing
        // done.
        boolean isOkBtn = (btnSelectedId == DialogInterface.BUTTON_POSITIVE);
        Log.d("SevenDigitalMarketDialog::onClick: btn=" + btnSelectedId + " acc=" + isOkBtn);

        if ( isOkBtn ) {
            // Fixed package id of the store app. TwUtils.launchActivityOrGoToMarket uses it with
            // the app config to start the app or send the user to the market.
            final String sevendigitalApp = "uk.co.sevendigital.android";
            TwUtils.launchActivityOrGoToMarket(getApplicationContext(), getFragmentActivity().getAppConfig(),
                    sevendigitalApp);
        }
    }

    /////////////////////////////////////////////////////////////
    // Helper Methods for Opening Dialog
    /////////////////////////////////////////////////////////////

    public void setArguments() {
        // Passes no user data and a 0 message id, together with the store icon, the preview title
        // and the Continue and Close labels.
        super.setArguments( null, R.drawable.icon_7digital,
                R.string.store_song_preview_title, 0, R.string._continue, R.string.close, true, true);
    }

}
