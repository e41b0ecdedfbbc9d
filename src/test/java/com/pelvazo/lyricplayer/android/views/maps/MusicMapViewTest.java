/*
 * Fetches nearby listeners through MapListenersRequest from a LocalHttpServer, pointing
 * UrlServiceApi.API_URL_GET_LOCAL at it only for that request. The parsed list then goes to a 400
 * by 400 MusicMapView. Rendering with native graphics and projecting each listener's point to
 * pixels lets the test read the pin colour drawn there. A touch on a pin, followed by idling the
 * main looper, is expected to reach the blip listener and recentre the map.
 */
package com.pelvazo.lyricplayer.android.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.MapListener;
import com.pelvazo.common.discover.MapListenersList;
import com.pelvazo.common.discover.MapListenersRequest;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Nearby listeners on the map: fetched around a point, pinned (friends apart), a tap opens one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicMapViewTest {

    /**
     * Expected ARGB colours at the sampled pin pixels; these colours are what tell the friend pin
     * from the plain listener pin.
     */
    private static final int FRIEND_PIN = 0xff578d85;   // icon_map_pin_muse_follower
    private static final int LISTENER_PIN = 0xff5f485f; // icon_map_pin_listener

    /**
     * Builds one map_point element. Judging by the isMuse assertion on bo, follower_status 2 is
     * expected to mark a muse, and 0 marks a plain listener.
     */
    private static String point(String uuid, String handle, String lat, String lon, int followerStatus) {
        return "<map_point><uuid>" + uuid + "</uuid><handle>" + handle + "</handle><country>GB</country>"
                + "<city>London</city><lat>" + lat + "</lat><long>" + lon + "</long>"
                + "<artist id=\"1\">The Loopbacks</artist><title id=\"2\">Home Address</title>"
                + "<follower_status>" + followerStatus + "</follower_status><timestamp>1300000000</timestamp></map_point>";
    }

    @Test
    public void listenersAroundThePointArePinnedAndATapActivatesOne() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        // The static URL is saved and restored in finally, so later tests see the original value
        // even when the request fails.
        String saved = UrlServiceApi.API_URL_GET_LOCAL;
        UrlServiceApi.API_URL_GET_LOCAL = server.url("/smp/v2/getLocal.php?");
        MapListenersList listeners;
        PelvaZoUser me = new PelvaZoUser();
        me.setUuid("u-ada");
        try {
            server.body = "<response success=\"true\">" + point("u-bo", "bo", "51.5", "-0.12", 2)
                    + point("u-cy", "cy", "51.52", "-0.08", 0) + "</response>";
            // GeoPoint takes microdegrees: 51500000 and -120000 are 51.5 and -0.12, and 2000 is
            // the radius the query is expected to carry.
            listeners = new MapListenersRequest(me, "key", "secret").getListeners(new GeoPoint(51500000, -120000), 2000);
            // The path itself is the failure message, so a wrong query appears in the report.
            assertTrue(server.lastPath, server.lastPath.contains("lat=51.5") && server.lastPath.contains("radius=2000"));
        } finally {
            UrlServiceApi.API_URL_GET_LOCAL = saved;
            server.stop();
        }
        // Checked after the server has stopped; the list is already parsed, and the map below uses
        // only that list.
        assertEquals(2, listeners.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MusicMapView map = new MusicMapView(activity, "maps-key", me, "key", "secret", R.drawable.empty_transparent);
        // The friend pin goes first and the plain listener pin second, matching FRIEND_PIN and
        // LISTENER_PIN.
        map.setListenersDisplayParams(activity.getResources().getDrawable(R.drawable.icon_map_pin_muse_follower),
                activity.getResources().getDrawable(R.drawable.icon_map_pin_listener));
        final MapListener[] activated = new MapListener[1];
        map.setBlipActionListener(new MusicMapView.MapListenersActionListener() {
            public void onBlipActivated(MusicMapView gmaps, MapListener listener) {
                activated[0] = listener;
            }

            public boolean requestListUpdate(MusicMapView gmaps) {
                return false;
            }

            public void onBlipDeactivated(MusicMapView gmaps, FollowUser followedUser, boolean isFacebookUser) {
            }
        });
        // The centre 51.51, -0.10 is the midpoint of bo (51.5, -0.12) and cy (51.52, -0.08), so
        // both points fall in the 400-pixel view at the default zoom, which the visible count of 2
        // checks.
        map.getController().setCenter(new GeoPoint(51510000, -100000));
        map.getController().setZoom(MusicMapView.DEFAULT_ZOOM_LEVEL);
        activity.setContentView(map);
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Measuring and laying out give the map its 400x400 size before any point is projected to
        // pixels.
        map.layout(0, 0, 400, 400);
        map.setMapListeners(listeners);
        assertEquals(2, map.getVisibleListenersCount());

        MapListener bo = map.getListenersOverlay().findListenerByUUID("u-bo");
        MapListener cy = map.getListenersOverlay().findListenerByUUID("u-cy");
        assertTrue(bo.isMuse);
        Point boAt = map.getProjection().toPixels(bo.getLocation().point, null);
        Point cyAt = map.getProjection().toPixels(cy.getLocation().point, null);
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        // Each sample is taken 2 pixels above the projected point, where the pin's colour is
        // expected.
        assertEquals(FRIEND_PIN, drawn.getPixel(boAt.x, boAt.y - 2));
        assertEquals(LISTENER_PIN, drawn.getPixel(cyAt.x, cyAt.y - 2));

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP is dispatched at cy's pin, and idling the main looper then runs any
        // work the tap posted before the listener is checked.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cyAt.x, cyAt.y - 2, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activated[0]);
        assertEquals("cy", activated[0].handle);
        assertSame(activated[0], map.getCurrentListener());
        // Activating a listener is expected to also make it the current listener and to centre the
        // map on its point.
        assertEquals(cy.getLocation().point, map.getMapCenter());
    }
}
