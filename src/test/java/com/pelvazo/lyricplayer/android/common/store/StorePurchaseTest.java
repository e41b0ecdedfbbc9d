package com.pelvazo.lyricplayer.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.media.StreamProxy;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.stubs.service.LyricServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A song's preview (the listeners screens' preview action) opens the store preview, and its get-song button opens the store's page. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Test
    public void previewShowsTheSongAndGetSongOpensTheStorePage() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Marks onboarding as already shown before the launcher activity is created; commit
            // writes at once, unlike apply, so setup sees the flag.
            app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboarding_shown", true).commit();
            // Resolving the launch intent through the package manager builds the activity the way
            // the home screen would start it.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup().get();
            settle();
            Song song = new Song();
            song.artist = "Queen";
            song.title = "Bicycle Race";
            ListenersTool.showSongPreview(activity, song);
            settle();

            // The preview is reached as the navigator's current dialog, so the cast fails if
            // showSongPreview put up anything else.
            MediaStorePreviewActivity preview = (MediaStorePreviewActivity) activity.getScreenNavigator().getCurrentDialog();
            AlertDialog dialog = (AlertDialog) preview.getDialog();
            assertEquals("Bicycle Race", ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
            assertEquals("Queen", ((TextView) dialog.findViewById(R.id.text2)).getText().toString());
            Button getSong = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(activity.getString(R.string.get_song), getSong.getText().toString());
            getSong.performClick();
            settle();

            // getNextStartedActivity takes the earliest intent the shadow recorded, so the store
            // page must be the first activity started from this activity.
            Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString(), page.getDataString().startsWith("http://store.example/"));
            // The URL ends in the artist and title as form-encoded query parameters, so the space
            // in "Bicycle Race" becomes '+'.
            assertTrue(page.getDataString(), page.getDataString().endsWith("&artist=Queen&title=Bicycle+Race"));
        } finally {
            // The property is cleared before the server stops, so later code never finds an
            // address whose server is gone.
            System.clearProperty(ServiceHost.PROPERTY);
            service.stop();
        }
    }

    /** The preview's proxy relays a sample that its server sends chunked, with the server's headers as sent. */
    @Test
    public void previewProxyRelaysAChunkedSample() throws Exception {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 asks for the
        // system default.
        HttpServer samples = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        samples.createContext("/sample.mp3", exchange -> {
            exchange.getResponseHeaders().set("icy-name", "Loopback Radio");
            exchange.sendResponseHeaders(200, 0); // no length given: sent chunked
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        samples.start();
        // The proxy is built with null, and the port it listens on is read back through getPort to
        // form the relay URL.
        StreamProxy proxy = new StreamProxy(null);
        try {
            String sample = "http://127.0.0.1:" + samples.getAddress().getPort() + "/sample.mp3";
            HttpURLConnection relayed = (HttpURLConnection) new URL("http://127.0.0.1:" + proxy.getPort()
                    + "/url=" + URLEncoder.encode(sample, "UTF-8")).openConnection();
            // getResponseCode opens the connection and waits for the proxy's status line, so the
            // proxy must already have reached the sample server.
            assertEquals(200, relayed.getResponseCode());
            assertEquals("Loopback Radio", relayed.getHeaderField("icy-name"));
        } finally {
            // The proxy stops first, then stop(0) closes the sample server without waiting for
            // open exchanges.
            proxy.stop();
            samples.stop(0);
        }
    }

    /** A title asked with punctuation at its end picks the store's song of that very title. */
    @Test
    public void bestMatchIgnoresTrailingPunctuation() {
        SongInfo live = new SongInfo();
        live.artist = "Queen";
        live.title = "Bicycle Race (Live)";
        SongInfo studio = new SongInfo();
        studio.artist = "Queen";
        studio.title = "Bicycle Race";
        // Index 1 is the second entry: once the trailing '!' is dropped, "Bicycle Race!" matches
        // its title, while the first entry carries the extra " (Live)".
        assertEquals(1, new SongMatcher(RuntimeEnvironment.getApplication())
                .findBestMatch("Queen", "Bicycle Race!", Arrays.asList(live, studio)));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
