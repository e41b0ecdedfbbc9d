/*
 * Plays a Last.fm station through the player service against a local HTTP server, whose address
 * reaches the app through the lastfm.radio.url system property. The server answers the handshake,
 * adjust and playlist paths. The handshake succeeds only for one user and password-hash pair,
 * adjust records its query, and the playlist returns one track at a given file path. play stores
 * the login, binds the service, starts the personal station and polls while the status is still
 * querying. After each test the server is stopped and process-wide settings are cleared.
 */
package com.pelvazo.lyricplayer.android.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.roarsoftware.lastfm.Radio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A Last.fm station, as the legacy station list starts it, played by the player service. */
@RunWith(RobolectricTestRunner.class)
public class LastFmRadioTest {
    private HttpServer radio;
    private String tuned;

    @After
    public void stop() {
        radio.stop(0);
        // Clearing the property and the sort prefixes undoes the process-wide state that
        // startRadio and the service set.
        System.clearProperty("lastfm.radio.url");
        MediaCursorFetcher.setSortPrefixes(null);
    }

    /** A radio server on 127.0.0.1 that knows ada (password "secret") and has one track. */
    private void startRadio(final String trackPath) throws Exception {
        // Port 0 asks the OS for a free port, which is read back next so the handshake's base_url
        // and the system property both point here.
        radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int port = radio.getAddress().getPort();
        // The query must contain exactly this user and hash pair; on a match the reply sends
        // base_url and base_path back to this same server under /radio, and any other query gets
        // session=FAILED.
        radio.createContext("/radio/handshake.php", ex -> answer(ex, ex.getRequestURI().getQuery().contains("username=ada&passwordmd5=5eb65d433a752f20d1da4eb86c784c8a")
                ? "session=s1\nbase_url=127.0.0.1:" + port + "\nbase_path=/radio\n" : "session=FAILED\nmsg=bad auth\n"));
        radio.createContext("/radio/adjust.php", ex -> {
            // Keeps the raw adjust query so the test can check which station was tuned; each
            // adjust call overwrites it.
            tuned = ex.getRequestURI().getQuery();
            answer(ex, "response=OK\n");
        });
        // The playlist holds one track whose location is the given path, so playback reads a local
        // file.
        radio.createContext("/radio/xspf.php", ex -> answer(ex, "<playlist><trackList><track><title>Night Drive</title>"
                + "<creator>The Loopbacks</creator><album>Home</album><location>" + trackPath + "</location></track></trackList></playlist>"));
        radio.start();
        System.setProperty("lastfm.radio.url", "http://127.0.0.1:" + port);
    }

    private static void answer(HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, not the string's char count.
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * The login is stored in the app's preferences before the service is bound and the station
     * started.
     */
    private static MPDStatus play(String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((LyricPlayerLib) app).getPreferences().setLastFMUserLogin("ada");
        ((LyricPlayerLib) app).getPreferences().setLastFMUserPass(password);
        Intent bind = new Intent(app, PelvaZoMPD.class);
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        mpd.startPlayingLastFM(Radio.RadioStation.personal("ada").getUrl());
        MPDStatus status = mpd.getMPDStatus();
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each time, and
        // stops once the status leaves QUERYING_LAST_FM; otherwise the last status is returned and
        // the caller's assertion fails.
        for (int i = 0; i < 100 && status.status == MPDStatus.STATUS.QUERYING_LAST_FM; i++) {
            Thread.sleep(50);
            PelvaZoMPDTest.idle();
            status = mpd.getMPDStatus();
        }
        return status;
    }

    @Test
    public void theStationsTracksPlay() throws Exception {
        Song track = PelvaZoMPDTest.writeSong(RuntimeEnvironment.getApplication(), "night", 200000);
        startRadio(track.path);
        MPDStatus status = play("secret");
        assertEquals("url=lastfm://user/ada/personal", tuned.substring(tuned.indexOf("url=")).replaceAll("&.*", ""));
        assertEquals(MPDStatus.STATUS.PLAYING, status.status);
        assertEquals("Night Drive", status.title);
        assertEquals("The Loopbacks", status.artist);
    }

    @Test
    public void aRefusedLoginEndsInTheAuthError() throws Exception {
        // The track path '/none' is never needed, because the wrong password stops at the
        // handshake.
        startRadio("/none");
        assertEquals(MPDStatus.STATUS.LAST_FM_AUTH_ERROR, play("wrong").status);
    }
}
