package com.pelvazo.lyricplayer.android.community.external;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Posting a song with a comment from the share screen, signed in, and what the app shows after it. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
        app.signIn("ada@example.test", "lovelace1");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void postingASongPutsItInMySongboxAndShowsTheResultScreen() throws Exception {
        Song song = new Song();
        song.artist = "Null Set";
        song.title = "Empty Rooms";
        PostFragment post = new PostFragment();
        post.setArguments(song);
        app.navigator.show(post);
        settle();
        assertEquals("Empty Rooms", ((TextView) post.getView().findViewById(R.id.song_name)).getText().toString());
        ((TextView) post.getView().findViewById(R.id.comment)).setText("Echoes all the way down");
        post.send();
        settle();

        assertEquals(PostResultFragment.class, app.navigator.getCurrentFragment().getClass());
        String songbox = app.service.answer("songbox", Collections.singletonMap("uuid", "u-ada"));
        assertTrue(songbox, songbox.contains("<title>Empty Rooms</title>") && songbox.contains("Echoes all the way down"));
    }
}
