/*
 * Holds the start-up helpers other player tests reuse, settle, bindPlayerService and startApp,
 * plus two tests. The first plays two songs from the media store and follows the now-playing
 * screen: its title, the line active after a 4.5 s seek, the play notification and its intent, and
 * the pause and next controls. It ends with a sign-in from the side menu that must leave the same
 * screen shown. The second gives an AnimatedLyricView a null lyric with a null error while it is
 * fetching, and expects status 4 rather than an exception.
 */
package com.pelvazo.lyricplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.LyricFetcher;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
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

/** The now-playing screen with its synced lyrics, opened as the app opens it when a song starts. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    /**
     * Runs 30 rounds of PelvaZoMPDTest.idle with a 50 ms sleep after each, about 1.5 s for other
     * threads, then a last idle for what they posted meanwhile.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            PelvaZoMPDTest.idle();
            Thread.sleep(50);
        }
        PelvaZoMPDTest.idle();
    }

    /** Creates the player service (it fills its queue from the media store) and hands its binder to whoever binds it. */
    public static Application bindPlayerService() {
        // The service is created through Robolectric and its onBind result registered for the
        // PelvaZoMPD component, so any later bindService for it resolves to this one instance;
        // this must happen before an activity that binds is built.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PelvaZoMPD.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PelvaZoMPD.class),
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        return app;
    }

    /** Starts the launcher activity of a returning user; the system hands the player service's binder to whoever binds it. */
    public static MainTabbedActivity startApp() throws Exception {
        // Order matters: the service binder is registered and the onboarding flag committed before
        // the launcher activity is built.
        Application app = bindPlayerService();
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainTabbedActivity activity = (MainTabbedActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // settle runs before returning, so callers get an activity whose start-up work has already
        // run.
        settle();
        return activity;
    }

    @Test
    public void playingASongShowsItsTitleLyricsAndNotificationAndASignInThereSignsTheUserIn() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Song song = PelvaZoMPDTest.writeSong(app, "Home Address", 60000);
            song.artist = "The Loopbacks";
            MediaStoreStandIn store = MediaStoreStandIn.install();
            // The id is narrowed to int because startPlayingMusic takes an int array.
            int id = (int) store.addSong(song.title, song.artist, "Localhost", song.path);
            MainTabbedActivity activity = startApp();
            // The second song joins the store after start-up; it plays because its id is passed in
            // the queue below.
            Song second = PelvaZoMPDTest.writeSong(app, "Empty Rooms", 60000);
            int next = (int) store.addSong(second.title, "Null Set", "Void", second.path);

            // The queue is the two ids in this order, starting at index 0, so the first song plays
            // and next moves to position 1.
            activity.getMediaPlayerHelper().startPlayingMusic(new int[] {id, next}, 0, false);
            settle();
            assertEquals(ViewPagerFragmentNowPlayingLocal.class,
                    activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
            assertEquals("Home Address", ((TextView) page.getView().findViewById(R.id.song_title)).getText().toString());

            // The seek goes to 4500 ms, and ten 100 ms advances of the looper clock then move time
            // on 1 s.
            activity.getPlayerConnection().getPlayerServiceInterface().seek(4500);
            for (int i = 0; i < 10; i++) { // the screen polls the position as the clock runs
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            AnimatedLyricView lyrics = (AnimatedLyricView) page.getView().findViewById(R.id.lyrics);
            assertEquals("one two seven, zero zero one", lyrics.getLyrics().getLyricLine(lyrics.getActiveLine()).getLyricString());

            // The notification is found by PLAY_NOTIFY_ID, and its RemoteViews are inflated with
            // apply so the title view can be read.
            Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(NotificationUtilities.PLAY_NOTIFY_ID);
            TextView title = (TextView) shown.contentView.apply(app, null).findViewById(R.id.text_title);
            assertEquals("Home Address", title.getText().toString());
            assertEquals("pelvazo://lyrics",
                    Shadows.shadowOf(shown.contentIntent).getSavedIntent().getDataString());

            // the controls under the page: play/pause pauses the service, next plays the second song
            View controls = activity.getScreenNavigator().getAdditionalBottomFragment().getView();
            // The service interface is fetched once and then used to read the status after play
            // and the queue position after next.
            IPelvaZoMPD player = activity.getPlayerConnection().getPlayerServiceInterface();
            controls.findViewById(R.id.play).performClick();
            settle();
            assertEquals(MPDStatus.STATUS.PAUSED, player.getMPDStatus().status);
            controls.findViewById(R.id.next).performClick();
            settle();
            assertEquals("Empty Rooms", ((TextView) controls.findViewById(R.id.song_title)).getText().toString());
            // Position 1 is the second entry of the id array, the song that next moved to.
            assertEquals(1, player.getSongsPlayQueueInfo().getPosition());

            // signing in from the side menu with the screen open (its modules refresh on the login change)
            activity.findViewById(R.id.side_navigate_login).performClick();
            settle();
            // Each step opens a new dialog, so settle runs before getCurrentDialog reads the next
            // one.
            activity.getScreenNavigator().getCurrentDialog().getView().findViewById(R.id.account3).performClick();
            settle();
            View form = activity.getScreenNavigator().getCurrentDialog().getView();
            ((EditText) form.findViewById(R.id.user_email)).setText("ada@example.test");
            ((EditText) form.findViewById(R.id.user_password)).setText("lovelace1");
            // A settle follows so the login request to the service finishes before the user is
            // checked.
            form.findViewById(R.id.user_login).performClick();
            settle();
            assertTrue(activity.getUser_2().isVerified());
            assertEquals("u-ada", activity.getUser_2().getUuid());
            // After the login change the now-playing pager must still be the current screen.
            assertEquals(ViewPagerFragmentNowPlayingLocal.class,
                    activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
        } finally {
            service.stop();
        }
    }

    @Test
    public void aLyricLookupThatAnswersNoLyricAndNoErrorShowsTheLyricErrorInsteadOfCrashing() {
        // The view only needs a started activity as its context, not the app or the service.
        AnimatedLyricView lyrics = new AnimatedLyricView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The fetcher does nothing, so the view stays in its fetching state until setLyric is
        // called.
        lyrics.initialize(new LyricFetcher() {
            public void fetchLyrics(Song song, String language) {
            }

            public void cancelFetching() {
            }
        });
        Song song = new Song();
        song.artist = "The Loopbacks";
        song.title = "Home Address";
        lyrics.setSong(song, "en", false); // fetching
        lyrics.setLyric(null, null); // as the lyric cache's onCacheDataReady(null) hands it on
        // Status 4 is the value expected once a null lyric arrives with no error.
        assertEquals(4, lyrics.getLyrics().getStatus());
    }
}
