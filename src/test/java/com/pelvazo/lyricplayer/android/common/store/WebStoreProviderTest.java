package com.pelvazo.lyricplayer.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.dialog.MediaStoreCheckingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The build's media store: the checking notice names it, and a purchase opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class WebStoreProviderTest {

    @Test
    public void purchaseOfASongOpensTheStorePageForIt() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AbsAppConfigSettings.setupConfiguration(screen);

        new MediaStoreCheckingDialog(screen).show();
        TextView body = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text);
        assertEquals("Looking for this music in WebStore…", body.getText().toString());

        MediaStoreProvider store = AbsAppConfigSettings.getInstance().getMediaStoreProvider(screen);
        SongInfo song = new SongInfo();
        song.artist = "Queen";
        song.album = "Jazz";
        song.title = "Bicycle Race";
        store.showPurchase(screen, MediaStoreParams.SongInfoParams.trackParams(song));

        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        assertTrue(url, url.endsWith("&artist=Queen&album=Jazz&title=Bicycle+Race"));
    }
}
