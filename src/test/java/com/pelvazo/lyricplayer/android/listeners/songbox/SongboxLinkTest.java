package com.pelvazo.lyricplayer.android.listeners.songbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.profile.LauncherFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The songbox, opened by the app's own link handed to the running launcher. */
@RunWith(RobolectricTestRunner.class)
public class SongboxLinkTest {

    private LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void theSongboxLinkShowsTheSongsOfTheUsersMuses() throws Exception {
        app.signIn("ada@example.test", "lovelace1");
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://songbox")));
        LauncherFixture.settle();

        assertEquals("com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment",
                app.activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass().getName());
        // ada follows bo, whose songbox holds "Port Of Call"; cy's "Empty Rooms" is not hers to see.
        String shown = texts(app.activity.getSupportFragmentManager().findFragmentByTag("fragment").getView());
        assertTrue(shown, shown.contains("Port Of Call"));
        assertTrue(shown, !shown.contains("Empty Rooms"));
    }

    @Test
    public void aSongboxLinkWithAPostShowsThatPostsDetails() throws Exception {
        app.signIn("ada@example.test", "lovelace1");
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://songbox?twobble=101")));
        LauncherFixture.settle();

        assertEquals("com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment",
                app.activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass().getName());
        // post 101 is bo's "Port Of Call": who shared it, the song and its lyrics.
        String shown = texts(app.activity.getSupportFragmentManager().findFragmentByTag("fragment").getView());
        assertTrue(shown, shown.contains("|@bo|") && shown.contains("|Port Of Call|") && shown.contains("Knocking on a port of call"));
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
