/*
 * Puts one song in the media store and in a playlist, then starts MainTabbedActivity with a VIEW
 * intent carrying that playlist's id, as a home-screen shortcut would. The player service is
 * created directly and its binder registered, so binds made by the activity reach it. After a seek
 * 4 s into the song, the current screen must be the local now-playing pager. Its pages, in order,
 * must be the player, the popular feed and the photostream feed, with the expected lyric line
 * active on the player page.
 */
package com.pelvazo.lyricplayer.android.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.home.DashboardPhotostreamFeedFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;
import com.pelvazo.lyricplayer.android.views.AnimatedLyricView;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** The now-playing page of a song started from a playlist shortcut: its pages are the modules the service names. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingModulesTest {

    @Test
    public void aSongFromAPlaylistShortcutGetsTheServicesModulePages() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Song song = PelvaZoMPDTest.writeSong(app, "Port Of Call", 60000);
            MediaStoreStandIn store = MediaStoreStandIn.install();
            long id = store.addSong(song.title, "The Loopbacks", "Localhost", song.path);
            ContentValues list = new ContentValues();
            list.put("name", "Harbour");
            // The insert returns the new playlist's Uri, and its last path segment is the id that
            // the shortcut carries.
            Uri playlist = app.getContentResolver().insert(Uri.parse("content://media/external/audio/playlists"), list);
            ContentValues member = new ContentValues();
            // The member row ties the song's media store id to play order 0, so the playlist holds
            // just this song.
            member.put("audio_id", id);
            member.put("play_order", 0);
            app.getContentResolver().insert(Uri.withAppendedPath(playlist, "members"), member);
            // The home screen's playlist shortcut starts the app with the playlist's id.
            Intent shortcut = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/playlist")
                    .putExtra("playlist", playlist.getLastPathSegment());
            Intent bind = new Intent(app, PelvaZoMPD.class);
            // The binder is registered before the activity is built, so a bind made during setup
            // already gets this service instance.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PelvaZoMPD.class),
                    Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
            // The onboarding flag is set and committed before launch, as startApp does for the
            // launcher intent.
            app.getSharedPreferences("PelvaZoPrefsFile", 0).edit().putBoolean("onboarding_shown", true).commit();
            MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class, shortcut).setup().get();
            NowPlayingScreenTest.settle();
            // After the 4000 ms seek, ten 100 ms advances move the looper clock 1 s, giving the
            // screen time to read the new position and pick its active line.
            activity.getPlayerConnection().getPlayerServiceInterface().seek(4000);
            for (int i = 0; i < 10; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            // The pager must be the screen under the "fragment" tag; its pages are looked up as
            // view_page_0 to view_page_2.
            assertEquals(ViewPagerFragmentNowPlayingLocal.class, fm.findFragmentByTag("fragment").getClass());
            // The service's modules: the lyrics player (selected), then the trending and photo stream pages.
            Fragment player = fm.findFragmentByTag("view_page_0");
            assertEquals(MusicPlayerActivity.class, player.getClass());
            assertEquals(DashboardPopularFeedFragment.class, fm.findFragmentByTag("view_page_1").getClass());
            assertEquals(DashboardPhotostreamFeedFragment.class, fm.findFragmentByTag("view_page_2").getClass());
            // The lyric view is read from the player page, and its active line is mapped back to
            // text through getLyricLine.
            AnimatedLyricView lyrics = (AnimatedLyricView) player.getView().findViewById(R.id.lyrics);
            assertEquals("someone's listening after all", lyrics.getLyrics().getLyricLine(lyrics.getActiveLine()).getLyricString());
        } finally {
            service.stop();
        }
    }
}
