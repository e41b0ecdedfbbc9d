package com.pelvazo.lyricplayer.android.community.external;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Posting a song with a comment, signed in: from a share link in the app, and from another app's SEND. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
        // songboxOfAda reads the songbox of uuid u-ada, so the posts checked there must come from
        // the account signed in here.
        app.signIn("ada@example.test", "lovelace1");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void aShareLinkOpensThePostScreenAndSendingPutsTheSongInMySongbox() throws Exception {
        // newIntent delivers the link to the launcher that is already running, and the %20 escapes
        // decode to spaces, giving the title Empty Rooms and the comment Echoes.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("pelvazo://share?artist=Null%20Set&title=Empty%20Rooms&comment=Echoes")));
        settle();
        PostFragment post = (PostFragment) app.navigator.getCurrentFragment();
        assertEquals("Empty Rooms", ((TextView) post.getView().findViewById(R.id.song_name)).getText().toString());
        post.send();
        settle();

        assertEquals(PostResultFragment.class, app.navigator.getCurrentFragment().getClass());
        // The songbox is XML text, and contains needs title immediately followed by song_id, so
        // this checks both the element order and the id 3.
        assertTrue(songboxOfAda().contains("<title>Empty Rooms</title><song_id>3</song_id>"));
        assertTrue(songboxOfAda().contains("<comment_text>Echoes</comment_text>"));
    }

    @Test
    public void aSendFromAnotherAppPostsThroughPostActivityWhichThenCloses() throws Exception {
        Song song = new Song();
        song.artist = "The Loopbacks";
        song.title = "Port Of Call";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtras(PostFragment.createArgumentsBundle(song, null, null, "From afar"));
        boolean listed = false;
        // |= keeps listed true once any resolved activity is PostActivity, whatever order the
        // package manager returns.
        for (ResolveInfo r : app.activity.getPackageManager().queryIntentActivities(send, 0)) {
            listed |= r.activityInfo.name.equals(PostActivity.class.getName());
        }
        assertTrue("the manifest offers PostActivity for SEND", listed);
        // Copies the SEND intent and sets its class, so PostActivity receives the same action,
        // type and extras that another app would send.
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, new Intent(send).setClass(app.activity, PostActivity.class)).setup().get();
        settle();
        PostFragment post = (PostFragment) activity.getScreenNavigator().getCurrentFragment();
        post.send();
        settle();

        assertTrue(activity.isFinishing());
        assertTrue(songboxOfAda().contains("<comment_text>From afar</comment_text>"));
    }

    private String songboxOfAda() {
        return app.service.answer("songbox", Collections.singletonMap("uuid", "u-ada"));
    }
}
