/*
 * Builds a plain activity and loads the app configuration for it. It then shows
 * MediaStoreCheckingDialog and reads the body text of the latest alert dialog, which must name the
 * build's store.
 */
package com.pelvazo.lyricplayer.android.common.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.dialog.MediaStoreCheckingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The build's media store: the checking notice names it (its purchase path: StorePurchaseTest). */
@RunWith(RobolectricTestRunner.class)
public class WebStoreProviderTest {

    @Test
    public void checkingNoticeNamesTheWebStore() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The configuration is loaded before the dialog is built, so the store name the dialog
        // reads is already in place.
        AbsAppConfigSettings.setupConfiguration(screen);

        new MediaStoreCheckingDialog(screen).show();
        // ShadowAlertDialog keeps the most recently shown alert dialog, so its body is found
        // without a handle on the dialog instance.
        TextView body = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text);
        assertEquals("Looking for this music in WebStore…", body.getText().toString());
    }
}
