package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;
import com.pelvazo.lyricplayer.android.views.SimpleLyricTextView;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** The legacy player's song details (as AbsMusicPlayer.showSongDetails opens it): the playing song with its lyrics. */
@RunWith(RobolectricTestRunner.class)
public class SongDetailsActivityTest {

    @Test
    public void showsThePlayingSongAndItsLyrics() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Marks external storage as mounted before the song is written and indexed.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Song song = PelvaZoMPDTest.writeSong(app, "Home Address", 60000);
            song.artist = "The Loopbacks";
            int id = (int) MediaStoreStandIn.install().addSong(song.title, song.artist, "Localhost", song.path);
            MainTabbedActivity activity = NowPlayingScreenTest.startApp(); // binds the player service
            // Plays a one-song list from index 0; settling then lets the player catch up before
            // the details screen looks for the playing song.
            activity.getMediaPlayerHelper().startPlayingMusic(new int[] {id}, 0, false);
            NowPlayingScreenTest.settle();

            // A device without a SIM card names no operator: "" (Robolectric's default is null).
            Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
            Intent details = new Intent(app, SongDetailsActivity.class).putExtra("store", false).putExtra("cache_art", false);
            SongDetailsActivity screen = Robolectric.buildActivity(SongDetailsActivity.class, details).setup().get();
            // Settling again runs queued main-looper work, so the title and lyrics are in place
            // before they are read.
            NowPlayingScreenTest.settle();

            assertEquals("Home Address", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
            SimpleLyricTextView lyrics = (SimpleLyricTextView) screen.findViewById(R.id.lyricView);
            assertEquals("There's no place like home", lyrics.getLyrics().getLyricLine(0).getLyricString());
        } finally {
            service.stop();
        }
    }
}
