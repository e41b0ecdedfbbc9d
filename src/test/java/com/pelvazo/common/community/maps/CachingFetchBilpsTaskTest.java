/*
 * Tests CachingFetchBilpsTask with MusicBlipFetcher.SERVICE_URL pointed at LocalHttpServer and
 * restored in tearDown. fetch centres a MapView at zoom 15 and passes it, with a BlipsFetchCache,
 * to the task. It waits for the background work and drains the main looper so the listener records
 * either the blips or the error. received and error are reset first, so a second fetch never shows
 * stale values. Sharing one cache between two fetches shows whether the second one reaches the
 * server.
 */
package com.pelvazo.common.community.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pelvazo.common.testutil.LocalHttpServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The music map asks the server for the blips of the map's cells once, then serves them from its cache. */
@RunWith(RobolectricTestRunner.class)
public class CachingFetchBilpsTaskTest {
    private LocalHttpServer server;
    private String savedUrl;
    private Blip[] received;
    private Exception error;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        savedUrl = MusicBlipFetcher.SERVICE_URL;
        MusicBlipFetcher.SERVICE_URL = server.url("/services/getLocal?");
    }

    @After
    public void tearDown() {
        MusicBlipFetcher.SERVICE_URL = savedUrl;
        server.stop();
    }

    private void fetch(BlipsFetchCache cache) throws Exception {
        MapView map = new MapView(RuntimeEnvironment.getApplication(), "key");
        // GeoPoint takes microdegrees, so 40712000 and -74006000 are 40.712 and -74.006 degrees.
        map.getController().setCenter(new GeoPoint(40712000, -74006000));
        map.getController().setZoom(15);
        FetchBlipsTaskParams.ArtistTitleParams params = new FetchBlipsTaskParams.ArtistTitleParams();
        params.mMapView = map;
        params.mFetchCache = cache;
        params.mFallbackZoomLevel = 5;
        params.mListener = new FetchBlipsTask.FetchBlipsResultsListener() {
            public void onFetchBlipsCompleted(Blip[] blips) {
                received = blips;
            }
            public void onFetchError(Exception ex) {
                error = ex;
            }
        };
        received = null;
        error = null;
        // get waits at most 10 seconds; a timeout throws TimeoutException and fails the test.
        new CachingFetchBilpsTask().execute(params).get(10, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blipsOfACellAreFetchedOnceThenComeFromTheCache() throws Exception {
        // The first point is 0.0005 degrees from the centre on each axis, while the point at 10,
        // 10 lies far away.
        server.body = "<mapPoints><mapPoint><lat>40.7125</lat><long>-74.0065</long><title>Song</title>"
                + "<artist>Singer</artist><handle>ann</handle><uuid>u1</uuid></mapPoint>"
                + "<mapPoint><lat>10.0</lat><long>10.0</long><title>Far</title><artist>Away</artist></mapPoint></mapPoints>";
        BlipsFetchCache cache = new BlipsFetchCache();

        fetch(cache);
        assertEquals(1, server.requests);
        // The request must carry lat and radius parameters.
        assertTrue(server.lastPath, server.lastPath.contains("lat=") && server.lastPath.contains("radius="));
        assertEquals(1, received.length); // the blip outside the map's cell is dropped
        assertEquals("Singer", received[0].artist);

        // Same cache and same map: the request count stays at 1, so the blips come from the cache
        // and still hold the first point's title.
        fetch(cache);
        assertEquals(1, server.requests);
        assertEquals("Song", received[0].title);
    }

    @Test
    public void aPointWithoutAListenerTakesNoneFromThePointBefore() throws Exception {
        // The second point has no handle or uuid, so it must not carry over the first point's
        // values.
        server.body = "<mapPoints><mapPoint><lat>40.7125</lat><long>-74.0065</long><title>Song</title>"
                + "<artist>Singer</artist><handle>ann</handle><uuid>u1</uuid></mapPoint>"
                + "<mapPoint><lat>40.7126</lat><long>-74.0064</long><title>Other</title><artist>Band</artist></mapPoint></mapPoints>";
        fetch(new BlipsFetchCache());
        assertEquals(2, received.length);
        assertEquals("ann", received[0].friend.handle);
        assertEquals("Band", received[1].artist);
        // friend is still an object for a point without a listener; only its handle and uuid are
        // null.
        assertNull(received[1].friend.handle);
        assertNull(received[1].friend.uuid);
    }

    @Test
    public void aServerErrorReachesTheMapAsAnError() throws Exception {
        // An HTTP 500 must arrive through onFetchError, with no blips delivered.
        server.status = 500;
        fetch(new BlipsFetchCache());
        assertTrue(error != null);
        assertNull(received);
    }

    @Test
    public void aMalformedAnswerReachesTheMapAsAnError() throws Exception {
        // The second point's latitude is "north", which cannot be read as a number, so the whole
        // answer fails instead of only that point being skipped.
        server.body = "<mapPoints><mapPoint><lat>40.7125</lat><long>-74.0065</long><title>Song</title></mapPoint>"
                + "<mapPoint><lat>north</lat><long>-74.0064</long><title>Other</title></mapPoint></mapPoints>";
        fetch(new BlipsFetchCache());
        assertTrue(error != null);
        assertNull(received);
    }
}
