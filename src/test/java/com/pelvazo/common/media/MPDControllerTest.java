/*
 * Builds MPDController directly with a stub settings object and Robolectric's shadow media player,
 * which is given each file's duration before it is played. After each command or broadcast the
 * main looper is idled, so the work the controller posted runs before its status is read. The
 * tests cover starting at a chosen index and pausing on a headset unplug, a noisy-audio broadcast,
 * another player's pause command and undocking. They also cover a song the player fails on leaving
 * the queue. Each test shuts the controller down at the end.
 */
package com.pelvazo.common.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.pelvazo.common.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player plays a list of local files the way the playback service hands them over. */
@RunWith(RobolectricTestRunner.class)
public class MPDControllerTest {

    /**
     * Gives fixed answers for both settings interfaces: no scrobbling login, the equalizer off
     * with zero bands, and pause on headset unplug turned on. The same object is passed for both
     * constructor arguments.
     */
    private static final class Settings implements MPDPreferences, EqualizerDataStore {
        public boolean getLastFMAutoScrobble() { return false; }
        public String getLastFMUserLogin() { return null; }
        public String getLastFMUserPass() { return null; }
        public boolean needPauseOnHeadsetUnplug() { return true; }
        public boolean isEqualizerEnabled() { return false; }
        public void setEqualizerEnabled(boolean enabled) { }
        public int getEqualizerBandCount() { return 0; }
        public int getEqualizerBandLevel(int index) { return 0; }
        public void setEqualizerBandLevel(int index, int level) { }
        public void setEqualizerBandLevels(int[] levels) { }
    }

    /**
     * Builds a local-file song whose path matches a data source that each test registers with the
     * shadow player.
     */
    private static Song local(String path, String title) {
        Song s = new Song();
        s.path = path;
        s.title = title;
        s.artist = "Artist";
        s.song_type = Song.TYPE_MUSIC_LOCAL;
        return s;
    }

    @Test
    public void playsTheChosenSongOfTheList() {
        // MediaInfo takes the duration in milliseconds, 200000 here, and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/two.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        MPDController controller = new MPDController(app, settings, settings, "test", "1.0");

        // Index 1 starts on "Two", while the whole list of two songs is queued.
        controller.startPlayingSongs(new Song[] { local("/music/one.mp3", "One"), local("/music/two.mp3", "Two") }, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        MPDStatus status = controller.getMPDStatus();
        assertEquals("Two", status.title);
        assertEquals(MPDStatus.STATUS.PLAYING, status.status);
        assertEquals(2, controller.getPlaylist().getSize());
        controller.shutdown();
    }

    @Test
    public void pullingTheHeadsetLeavingTheDockOrAnotherPlayersPauseCommandPauses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        MPDController controller = new MPDController(app, settings, settings, "test", "1.0");
        controller.startPlayingSongs(new Song[] { local("/music/one.mp3", "One") }, 0);
        // Idle once so the song is playing before the broadcasts arrive.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The first headset delivery after registering is the sticky one: it is ignored.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Still playing, so that first unplug delivery changed nothing.
        assertEquals(MPDStatus.STATUS.PLAYING, controller.getMPDStatus().status);
        // The noisy-audio broadcast is the one that pauses.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PAUSED, controller.getMPDStatus().status);

        // Toggling resumes, so the next pause can be seen.
        controller.togglePause();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PLAYING, controller.getMPDStatus().status);
        // The pause command that another music player broadcasts is obeyed too.
        app.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PAUSED, controller.getMPDStatus().status);

        controller.togglePause();
        // Docking at a desk leaves playback running; leaving the dock pauses it.
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PLAYING, controller.getMPDStatus().status);
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PAUSED, controller.getMPDStatus().status);
        controller.shutdown();
    }

    @Test
    public void aSongThePlayerCannotPlayIsDroppedAndTheNextOnePlays() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/two.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/three.mp3"), new ShadowMediaPlayer.MediaInfo(150000, 0));
        // Captures the shadow of the media player the controller creates, so the test can raise an
        // error on it; if several are created, the last one is kept.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) { player[0] = shadow; }
        });
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        MPDController controller = new MPDController(app, settings, settings, "test", "1.0");
        Song[] songs = { local("/music/one.mp3", "One"), local("/music/two.mp3", "Two"), local("/music/three.mp3", "Three") };
        songs[1].song_id = 12; // "One" is a file outside the library (id 0)
        songs[2].song_id = 13;
        // Starting at index 1 plays "Two".
        controller.startPlayingSongs(songs, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The player gives up on "Two": it leaves the queue and "Three", which followed it, plays.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The status is read after idling, so the move to the next song has happened.
        MPDStatus status = controller.getMPDStatus();
        assertEquals("Three", status.title);
        assertEquals(MPDStatus.STATUS.PLAYING, status.status);
        // The three queued songs became two.
        assertEquals(2, controller.getPlaylist().getSize());
        controller.shutdown();
    }
}
