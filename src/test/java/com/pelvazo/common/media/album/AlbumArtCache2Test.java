/*
 * Drives AlbumArtCache2 with an in-memory storage cache, a BitmapCache memory layer and a protocol
 * whose album art URL points at a local server that returns a 60x60 PNG. A get that misses returns
 * null and starts a load. The tests poll, idling the main looper so completions can be delivered,
 * and then ask again. One test checks that the first cover comes from the network and the second
 * from memory with no new request. The other cancels a request once its cover is in memory, then
 * checks that the next request still gets an unrecycled bitmap without a second download.
 */
package com.pelvazo.common.media.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvazo.common.cache.BitmapCache;
import com.pelvazo.common.cache.GenericStorageCache;
import com.pelvazo.common.twapi.PelvaZoUser;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** An album cover is fetched from the art service once, then served from the memory cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtCache2Test {

    /** The storage cache the app keeps on disk, held in memory here. */
    private static final class MemoryStorage implements GenericStorageCache {
        /**
         * Heads are keyed by uri, and data by the uri and extra key joined with '|'.
         */
        final HashMap<String, ItemHeadData> heads = new HashMap<String, ItemHeadData>();
        final HashMap<String, byte[]> data = new HashMap<String, byte[]>();

        public synchronized ItemHeadData head(String keyUri) { return heads.get(keyUri); }
        public synchronized byte[] get(String keyUri, String extraKey) { return data.get(keyUri + "|" + extraKey); }
        /**
         * Stores both the head and the bytes and returns the uri as the key.
         */
        public synchronized String put(ItemHeadData head, String extraValue, byte[] bytes) {
            heads.put(head.mUri, head);
            data.put(head.mUri + "|" + extraValue, bytes);
            return head.mUri;
        }
        public synchronized void delete(String keyUri) { heads.remove(keyUri); }
    }

    private LocalHttpServer server;
    private String savedUrl;
    /**
     * Set by the completion listener and read by the test after polling.
     */
    private boolean done;
    private boolean succeeded;
    private AlbumArtSource from;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        // The art URL is a static field, so it is saved here and restored in tearDown.
        savedUrl = UrlServiceApi.API_URL_GET_ALBUM_ART_IMG;
        UrlServiceApi.API_URL_GET_ALBUM_ART_IMG = server.url("/getAlbumArtImg");
        // The body is a solid blue 60x60 PNG, encoded under the native graphics mode so it decodes
        // to a real bitmap.
        Bitmap cover = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.bodyBytes = png.toByteArray();
        server.contentType = "image/png";
    }

    @After
    public void tearDown() {
        UrlServiceApi.API_URL_GET_ALBUM_ART_IMG = savedUrl;
        server.stop();
    }

    /**
     * Wires a cache to fresh storage and the given memory cache. The user is a stub with uuid u1
     * and verified status, and the protocol is built from fixed key pairs.
     */
    private static AlbumArtCache2 newCache(BitmapCache memory) {
        Application app = RuntimeEnvironment.getApplication();
        PelvaZoUser user = new PelvaZoUser() {
            public String getTemporaryId() { return null; }
            public String getEmail() { return null; }
            protected String getUuidStored() { return "u1"; }
            public int getVerificationStatus() { return STATUS_VERIFIED; }
            public void setVerificationStatus(int status) { }
            public void setTemporaryId(String newUuid) { }
            protected void setFromServer(String newUuid, String newPass, String newLogin, String newTempId,
                    String newFirstname, String newLastname, String newGender, String newBirthday, boolean newShare,
                    int newStatus) { }
            protected void logout() { }
        };
        PelvaZoProtocol protocol = new PelvaZoProtocol(new AccessPair("key", "secret"), new AccessPair("ck", "cs"),
                "device", "1.0", user, app, null);
        return new AlbumArtCache2(app, new MemoryStorage(), memory, protocol);
    }

    @Test
    public void coverComesFromTheServiceOnceThenFromMemory() throws Exception {
        AlbumArtCache2 cache = newCache(new BitmapCache(20, 4 * 1024 * 1024));

        AlbumArtRequest request = new AlbumArtRequest(0, "Band", "Record", null, 60, 60, false,
                AlbumArtRequest.DATA_MODE_MEMORY | AlbumArtRequest.DATA_MODE_NETWORK,
                new AlbumArtRequest.OnRequestCompletedListener() {
                    public void onRequestComplete(AlbumArtRequest r, AlbumArtCacheTaskType type, boolean success,
                            Bitmap data, AlbumArtSource source, String error) {
                        done = true;
                        succeeded = success;
                        from = source;
                    }
                }, true);
        // Nothing is in memory yet, so the first get returns null and the network load begins.
        assertEquals(null, cache.get(request));
        // Polls for up to ten seconds, idling the main looper so the listener can run.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done && SystemClock.uptimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", done);
        // Artist and album travel in the query string.
        assertTrue(server.lastPath, server.lastPath.contains("artist=Band") && server.lastPath.contains("album=Record"));
        assertTrue(succeeded);
        assertEquals(AlbumArtSource.NETWORK, from);

        // The view asks again when told, and now gets the cover from memory without a request.
        int requests = server.requests;
        Bitmap cover = cache.get(request);
        assertNotNull(cover);
        assertEquals(60, cover.getWidth());
        // No new request reached the server.
        assertEquals(requests, server.requests);
    }

    @Test
    public void aCoverLoadedForACancelledViewStillServesTheNextView() throws Exception {
        BitmapCache memory = new BitmapCache(20, 4 * 1024 * 1024);
        AlbumArtCache2 cache = newCache(memory);
        AlbumArtRequest.OnRequestCompletedListener view = new AlbumArtRequest.OnRequestCompletedListener() {
            public void onRequestComplete(AlbumArtRequest r, AlbumArtCacheTaskType type, boolean success,
                    Bitmap data, AlbumArtSource source, String error) { }
        };
        AlbumArtRequest first = new AlbumArtRequest(0, "Band", "Record", null, 60, 60, false,
                AlbumArtRequest.DATA_MODE_MEMORY | AlbumArtRequest.DATA_MODE_NETWORK, view, true);
        cache.get(first);
        // Up to 500 rounds of 20 ms, about ten seconds, for the download to start.
        for (int i = 0; i < 500 && server.requests == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The view leaves the screen once the cover came from the service, before it is handed over.
        String networkKey = first.getCacheId(false, AlbumArtSource.NETWORK.mDataMode, false);
        // Waits until the decoded cover sits in memory under the network cache id.
        for (int i = 0; i < 500 && memory.get(BitmapCache.BitmapType.COVER, networkKey) == null; i++) {
            Thread.sleep(20);
        }
        // Cancelled before the main looper is idled again, so the handover to the view has not
        // happened yet.
        first.cancel();
        // 25 rounds of 20 ms let any work posted for the cancelled request run.
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The next view asking for the same cover gets the one the service sent, from memory.
        Bitmap cover = cache.get(new AlbumArtRequest(0, "Band", "Record", null, 60, 60, false,
                AlbumArtRequest.DATA_MODE_MEMORY | AlbumArtRequest.DATA_MODE_NETWORK, view, true));
        assertNotNull(cover);
        // The cover must still be usable even though the request that loaded it was cancelled.
        assertFalse("the cover handed out was recycled", cover.isRecycled());
        // Only the first request's download ever reached the server.
        assertEquals(1, server.requests);
    }
}
