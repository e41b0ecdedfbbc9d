/*
 * OK handler for the region-unavailable dialog that opens the app store details page for this
 * app's package in a new task. It does not finish the activity; that happens when the dialog is
 * dismissed.
 */
package com.pelvazo.lyricplayer.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelvazo.common.Log;

final class MarketOpenListener implements DialogInterface.OnClickListener {
    final EmptyActivity activity;

    MarketOpenListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.debug("EmptyActivity::onCreate::ok: open market & finish");
        // A failure to start, such as no app handling the store scheme, is logged and swallowed,
        // so the dialog still closes normally.
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvazo.lyricplayer.android"));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketIntent);
        } catch (Exception e) {
            Log.verboseWithThrowable("EmptyActivity::onCreate::ok: open market failed", e);
        }
    }
}
