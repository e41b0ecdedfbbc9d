package com.pelvazo.lyricplayer.android.community.external;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.TabHistoryAction;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The legacy share screen, the host's share_song tab: sharing posts the song with the comment to the user's songbox. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The legacy tab host; its own onCreate registers the TabConfiguration rows (share_song is ShareActivity). */
    public static class LegacyHost extends SmpTabbedActivity {
        @Override
        protected void onTabMenuItemSelected(long id) {
        }
    }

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
    public void sharingPostsTheSongWithTheCommentAndGoesBack() throws Exception {
        LegacyHost host = Robolectric.buildActivity(LegacyHost.class).setup().get();
        // A device without a SIM card names no operator: "" (Robolectric's default is null).
        Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        Song song = new Song();
        song.artist = "Null Set";
        song.title = "Empty Rooms";
        Bundle args = new Bundle();
        args.putParcelable(ShareActivity.KEY_SONG, song);
        // What the host's switch to share_song does (its LocalActivityManager does not run under
        // Robolectric): the tag's entry with its start bundle becomes current, the screen its child.
        ReflectionHelpers.setField(host, "mCurActivityAction", new TabHistoryAction("share_song", args));
        ActivityController<ShareActivity> child = Robolectric.buildActivity(ShareActivity.class, host.getTagIntent("share_song"));
        Shadows.shadowOf(child.get()).setParent(host);
        ShareActivity screen = child.setup().get();

        ((EditText) screen.findViewById(R.id.text)).setText("Echoes in here");
        screen.findViewById(R.id.share).performClick();
        settle();

        String songbox = app.service.answer("songbox", Collections.singletonMap("uuid", "u-ada"));
        assertTrue(songbox, songbox.contains("<title>Empty Rooms</title>"));
        assertTrue(songbox, songbox.contains("<comment_text>Echoes in here</comment_text>"));
        // A full success goes back; with no tab before share_song in its history the host closes.
        assertTrue(host.isFinishing());
    }

    @Test
    public void startedWithoutAHostTheScreenShowsTheSongOfItsIntentBundle() {
        Song song = new Song();
        song.artist = "Null Set";
        song.title = "Empty Rooms";
        Bundle args = new Bundle();
        args.putParcelable(ShareActivity.KEY_SONG, song);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("share_song", args)).setup().get();

        assertTrue(((TextView) screen.findViewById(R.id.title)).getText().toString().contains("Empty Rooms"));
    }
}
