/*
 * Tests the local SHOUTcast relay against a one-shot station socket. startStation accepts one
 * connection, skips the request header, answers with an ICY status and a metadata interval of 4,
 * and sends a body that interleaves audio bytes with blocks built by meta. setUp creates a relay
 * whose listener collects titles. The test fetches the station through the relay's "/url=" address
 * and checks that the player gets the audio without metadata while the titles reach the listener.
 * tearDown stops the relay and closes the station socket.
 */
package com.pelvazo.common.radio.shoutcast.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A station played through the local relay: the player gets plain audio, the titles go to the listener. */
public class ShoutCastHttpServerTest {
    /**
     * Stays null in the test that starts no station, which is why tearDown checks it.
     */
    private ServerSocket station;
    private ShoutCastHttpServer relay;
    private final List<String> titles = new ArrayList<String>();

    /** A SHOUTcast station on 127.0.0.1 that answers "ICY 200 OK" with metadata every 4 bytes. */
    private void startStation(final byte[] body) throws Exception {
        // Port 0 picks a free port, with a backlog of 1 and bound to loopback only.
        station = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = station.accept();
                    InputStream in = s.getInputStream();
                    int last = 0;
                    // Carriage returns are skipped, so "\r\n\r\n" yields two '\n' in a row and
                    // ends the request header.
                    for (int c; (c = in.read()) >= 0;) {
                        if (c == '\n' && last == '\n') break;
                        if (c != '\r') last = c;
                    }
                    OutputStream out = s.getOutputStream();
                    // An icy-metaint of 4 means a metadata block follows every 4 audio bytes.
                    out.write("ICY 200 OK\r\ncontent-type: audio/mpeg\r\nicy-metaint: 4\r\n\r\n".getBytes("ISO-8859-1"));
                    out.write(body);
                    // Closing the socket ends the stream, which lets the player's read loop stop.
                    out.close();
                } catch (Exception e) {
                    // the test fails on the missing data
                }
            }
        }).start();
    }

    private static byte[] meta(String text) throws Exception {
        byte[] t = text.getBytes("UTF-8");
        // The length byte counts 16-byte blocks, rounded up: "StreamTitle='Artist - First';" is 29
        // bytes, so (29+15)/16 = 2 blocks, 33 bytes in all, zero-padded.
        int blocks = (t.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(t, 0, out, 1, t.length);
        return out;
    }

    @Before
    public void setUp() {
        relay = new ShoutCastHttpServer(new ShoutCastEntity.OnStreamChangedListener() {
            public void streamTitleChanged(String streamTitle) {
                titles.add(streamTitle);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        relay.stop();
        if (station != null) station.close();
    }

    @Test
    public void playerGetsTheAudioWithoutMetadataAndTitlesAreReported() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The layout is 4 audio bytes, a title, 4 audio bytes, an empty block, 4 audio bytes, a
        // title, then 1 final byte before the stream ends.
        body.write(new byte[] { 1, 2, 3, 4 });
        body.write(meta("StreamTitle='Artist - First';"));
        body.write(new byte[] { 5, 6, 7, 8 });
        body.write(0); // no metadata this time
        body.write(new byte[] { 9, 10, 11, 12 });
        body.write(meta("StreamTitle='Artist - Second';StreamUrl='';"));
        body.write(new byte[] { 13 });
        startStation(body.toByteArray());

        String stationUrl = "http://127.0.0.1:" + station.getLocalPort() + "/stream";
        // The address the player is given (PlayShoutcastThread builds it the same way).
        URL local = new URL("http://127.0.0.1:" + relay.getPort() + "/url=" + URLEncoder.encode(stationUrl, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) local.openConnection();
        assertEquals(200, conn.getResponseCode());
        // The relay passes on the station's content type.
        assertEquals("audio/mpeg", conn.getContentType());
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        for (int c; (c = in.read()) >= 0;) audio.write(c);

        // All 13 audio bytes arrive in order and none of the metadata bytes do.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 }, audio.toByteArray());
        // The empty block reports no title, and the second title is taken from StreamTitle even
        // with StreamUrl beside it.
        assertEquals(2, titles.size());
        assertEquals("Artist - First", titles.get(0));
        assertEquals("Artist - Second", titles.get(1));
    }

    @Test
    public void aRequestThatNamesNoStationIsRefused() throws Exception {
        // A path without "/url=" gets 404, and no station is contacted.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + relay.getPort() + "/other").openConnection();
        assertEquals(404, conn.getResponseCode());
        assertTrue(titles.isEmpty());
    }
}
