package com.pelvazo.lyricplayer.android.listeners.songbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;
import com.pelvazo.lyricplayer.library.R;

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
        String shown = openSignedIn("pelvazo://songbox", "com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment");
        // ada follows bo, whose songbox holds "Port Of Call"; cy's "Empty Rooms" is not hers to see.
        assertTrue(shown, shown.contains("Port Of Call"));
        assertTrue(shown, !shown.contains("Empty Rooms"));
    }

    @Test
    public void aSongboxLinkWithAPostShowsThatPostsDetails() throws Exception {
        String shown = openSignedIn("pelvazo://songbox?twobble=102", "com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment");
        // post 102 is cy's "Empty Rooms", not in ada's songbox: who shared it, the song and its lyrics.
        assertTrue(shown, shown.contains("|@cy|") && shown.contains("|Empty Rooms|") && shown.contains("Empty rooms and empty halls"));
    }

    @Test
    public void aLikeTheServiceFailsToTakeIsUndoneOnThePostsDetails() throws Exception {
        openSignedIn("pelvazo://songbox?twobble=102", "com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment");
        LocalHttpServer failing = new LocalHttpServer();
        try {
            failing.status = 500; // the service fails the like
            UrlServiceApi.API_URL_COMMENT_PLAY_HISTORY = failing.url("/smp/v2/commentPlayHistory.php");
            Fragment details = app.activity.getSupportFragmentManager().findFragmentByTag("fragment");
            details.getView().findViewById(R.id.like).performClick();
            LauncherFixture.settle();
            assertTrue(failing.requests > 0);
            String shown = texts(details.getView());
            assertTrue(shown, !shown.contains("1 like"));
        } finally {
            failing.stop();
        }
    }

    @Test
    public void aReshareTheServiceFailsToTakeIsUndoneOnTheSongboxFeed() throws Exception {
        openSignedIn("pelvazo://songbox", "com.pelvazo.lyricplayer.android.home.DashboardActiveSongboxFeedFragment");
        LocalHttpServer failing = new LocalHttpServer();
        try {
            failing.status = 500; // the service fails the reshare
            UrlServiceApi.API_URL_RESHARE_SONG = failing.url("/smp/v2/reShare.php");
            ListView feed = ((ListFragment) app.activity.getSupportFragmentManager().findFragmentByTag("fragment")).getListView();
            View reshare = feed.findViewById(R.id.reshare); // bo's "Port Of Call"
            assertTrue(reshare.isEnabled());
            reshare.performClick();
            LauncherFixture.settle();
            assertTrue(failing.requests > 0);
            // the post's row, drawn again as when it scrolls back into view, offers the reshare again
            View row = feed.getAdapter().getView(feed.getPositionForView(reshare), null, feed);
            assertTrue(row.findViewById(R.id.reshare).isEnabled());
            assertEquals(View.GONE, row.findViewById(R.id.reshare_counter).getVisibility());
        } finally {
            failing.stop();
        }
    }

    @Test
    public void aCommentWithoutTextIsShownEmpty() {
        TextView comment = new TextView(app.activity);
        TwUtils.linkify(comment, null); // what formatComment gives for a comment without text
        assertEquals("", comment.getText().toString());
    }

    /** Signs ada in, hands the link to the running launcher, checks the screen it opens and returns the texts shown. */
    private String openSignedIn(String link, String screen) throws Exception {
        app.signIn("ada@example.test", "lovelace1");
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        LauncherFixture.settle();
        Fragment shown = app.activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals(screen, shown.getClass().getName());
        return texts(shown.getView());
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
