package com.pelvazo.lyricplayer.android.connected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvazo.lyricplayer.android.ViewPagerFragmentSongId;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;
import com.pelvazo.lyricplayer.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Song ID from the side navigator, as the first commit leaves it: its SDK client ids are
 * placeholders, so the SDK's setup refuses them when the listening page is created.
 */
@RunWith(RobolectricTestRunner.class)
public class SongIdScreenTest {

    @Test
    public void theSongIdEntryStopsAtTheSdksClientIdCheck() throws Exception {
        LauncherFixture app = new LauncherFixture();
        try {
            app.activity.findViewById(R.id.side_navigate_song_id).performClick();
            // Nothing catches it: the exception leaves the main looper, which on a device ends the app.
            RuntimeException thrown = assertThrows(RuntimeException.class, LauncherFixture::settle);
            assertEquals("invalid clientId", thrown.getMessage());
            FragmentManager fragments = app.activity.getSupportFragmentManager();
            assertEquals(ViewPagerFragmentSongId.class, fragments.findFragmentByTag("fragment").getClass());
            assertEquals(SongIdActivity.class, fragments.findFragmentByTag("view_page_0").getClass());
            for (Fragment added : fragments.getFragments()) { // the history page is never added
                assertFalse(added instanceof SongIdHistoryActivity);
            }
        } finally {
            app.stop();
        }
    }
}
