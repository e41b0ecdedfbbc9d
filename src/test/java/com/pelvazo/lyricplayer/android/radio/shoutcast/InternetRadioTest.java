/*
 * Plays an internet radio station end to end. A one-shot local socket server speaks the ICY
 * protocol with metadata between the audio bytes, and a LyricServiceStandIn, seeded with an extra
 * station line, lists that server under Pop. The app is driven from genre to station list to
 * player. The test reads the address the player was given and checks that only audio bytes come
 * through and that the stream title and station name reach the player status. It then favourites
 * the station from the radio controls. The finally block stops the service and closes the station
 * socket whatever the outcome.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.android.player.ViewPagerFragmentNowPlayingShoutcast;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Internet radio: a station of the SHOUTcast directory, played through the app's local stream relay. */
@RunWith(RobolectricTestRunner.class)
public class InternetRadioTest {

    /** A station on 127.0.0.1: "ICY 200 OK", four bytes of audio between metadata blocks. */
    private static ServerSocket startStation(final byte[] body) throws Exception {
        // Port 0 picks a free port, bound to loopback with a backlog of 1; the thread accepts a
        // single connection and closes it after writing, which ends the stream for the reader.
        final ServerSocket station = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = station.accept()) {
                InputStream in = s.getInputStream();
                // Skips the request headers up to the blank line: last keeps the previous
                // character other than \r, so in "\r\n\r\n" the second \n sees last == '\n' and
                // the loop stops.
                for (int c, last = 0; (c = in.read()) >= 0 && !(c == '\n' && last == '\n'); last = c == '\r' ? last : c) { }
                OutputStream out = s.getOutputStream();
                // icy-metaint 4 tells the client that a metadata block follows every 4 bytes of
                // audio, which matches the body's layout.
                out.write("ICY 200 OK\r\ncontent-type: audio/mpeg\r\nicy-metaint: 4\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            } catch (Exception e) {
                // the test fails on the missing audio
            }
        }).start();
        return station;
    }

    private static void clickFirstRow(ListView list) {
        // The row is built afresh and clicked at position 0 with the adapter's own id for that
        // position.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    }

    /** Clicks the genre cell of the radio home that reads this genre. */
    private static void clickGenre(ListView list, String genre) {
        // Each home row holds two genre cells; the click goes to the cell's container, not to the
        // text view that matched.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int[] cell : new int[][] {{R.id.first, R.id.firstText}, {R.id.second, R.id.secondText}}) {
                TextView text = (TextView) row.findViewById(cell[1]);
                if (text != null && genre.equals(text.getText().toString())) {
                    row.findViewById(cell[0]).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no genre " + genre);
    }

    @Test
    public void aDirectoryStationPlaysThroughTheRelayAndShowsTheStreamTitle() throws Exception {
        // In the metadata block the first byte counts 16-byte units, so 3 means 48 bytes follow,
        // 49 in all; the 43-byte title sits at the start and the rest stays zero padding.
        byte[] meta = new byte[49];
        meta[0] = 3; // three 16-byte blocks
        byte[] title = "StreamTitle='The Loopbacks - Home Address';".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(title, 0, meta, 1, title.length);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Body layout: 4 audio bytes, the metadata block, then 4 more audio bytes, in step with
        // icy-metaint 4.
        body.write(new byte[] {1, 2, 3, 4});
        body.write(meta);
        body.write(new byte[] {5, 6, 7, 8});
        ServerSocket station = startStation(body.toByteArray());
        List<String> seed = Files.readAllLines(Paths.get("stubs/service/seed.txt"), StandardCharsets.UTF_8);
        // Adds to the seed file's lines a station named Loopback FM in genre Pop, whose address is
        // the local station.
        seed.add("station|7|Loopback FM|Pop|http://127.0.0.1:" + station.getLocalPort() + "/stream");
        LyricServiceStandIn service = new LyricServiceStandIn(seed);
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            // Every source the shadow media player opens reports a duration of 600000 ms and no
            // preparation delay, so playback can start without real audio.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
            MainTabbedActivity activity = NowPlayingScreenTest.startApp();
            activity.getScreenNavigator().show(new ShoutCastMainActivity());
            NowPlayingScreenTest.settle();

            clickGenre(((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment")).getListView(), "Pop");
            NowPlayingScreenTest.settle();
            ListFragment stations = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
            clickFirstRow(stations.getListView());
            NowPlayingScreenTest.settle();

            // The device's player reads the address it was given: the app's relay in front of the station.
            MPDStatus status = activity.getPlayerConnection().getPlayerServiceInterface().getMPDStatus();
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            // Reads until the stream ends when the station closes its socket; the expected bytes 1
            // to 8 show the relay removed the metadata block and passed the audio in order.
            try (InputStream in = new URL(status.path).openStream()) {
                for (int c; (c = in.read()) >= 0; ) {
                    audio.write(c);
                }
            }
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, audio.toByteArray());
            NowPlayingScreenTest.settle();
            assertEquals(ViewPagerFragmentNowPlayingShoutcast.class,
                    activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
            status = activity.getPlayerConnection().getPlayerServiceInterface().getMPDStatus();
            assertEquals("Loopback FM", status.radio_station_name);
            // The title is the part of StreamTitle after "The Loopbacks - ", and the station name
            // comes from the seed line.
            assertEquals("Home Address", status.title);

            // the radio controls under the page name the station, and their star keeps it as a favourite
            View controls = activity.getScreenNavigator().getAdditionalBottomFragment().getView();
            assertEquals("Loopback FM", ((TextView) controls.findViewById(R.id.j2)).getText().toString());
            controls.findViewById(R.id.j1).performClick();
            assertTrue(ShoutCastData.isFavorite(activity, "Loopback FM"));
        } finally {
            service.stop();
            station.close();
        }
    }
}
