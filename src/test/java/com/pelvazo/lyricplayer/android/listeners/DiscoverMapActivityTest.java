package com.pelvazo.lyricplayer.android.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.tabs.TabHistoryAction;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.CommentListActivityTest;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapView;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The listeners map, opened on a place as CountryListActivity's showFor does, pins the service's listeners there; a tap opens one's popup. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverMapActivityTest {

    @Test
    public void listenersNearThePlaceArePinned() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(UrlServiceApi.class);
        try {
            CommentListActivityTest.TabHost host = Robolectric.buildActivity(CommentListActivityTest.TabHost.class).setup().get();
            // A device without a SIM card names no operator: "" (Robolectric's default is null).
            Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
            host.registerActivity("listeners_maps", new Intent(host, DiscoverMapActivity.class));
            LocationInfo london = new LocationInfo();
            london.city = "London";
            london.prepareGeoPoint(51.5, -0.12);
            // The Bundle showFor(ActivityController, LocationInfo) builds, as the host's current entry.
            Bundle args = new Bundle();
            args.putInt("mode", 4);
            args.putParcelable("location", london);
            ReflectionHelpers.setField(host, "mCurActivityAction", new TabHistoryAction("listeners_maps", args));
            ActivityController<DiscoverMapActivity> child = Robolectric.buildActivity(DiscoverMapActivity.class,
                    host.getTagIntent("listeners_maps"));
            Shadows.shadowOf(child.get()).setParent(host);
            DiscoverMapActivity screen = child.setup().get();
            MusicMapView map = screen.getMap();
            LauncherFixture.settle();
            // The first check ran before layout gave the map a size (radius 0); the next one, as
            // the map's own polling does, asks around the visible area.
            map.refresh();
            LauncherFixture.settle();
            // ada listens in London; bo (Oslo) and cy (Lima) are beyond the visible radius.
            assertEquals(1, map.getVisibleListenersCount());
            assertNotNull(map.getListenersOverlay().findListenerByUUID("u-ada"));
            assertNull(map.getListenersOverlay().findListenerByUUID("u-bo"));
            assertEquals("1 listener nearby", ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
            // A tap on ada's pin opens her profile popup over the map.
            Point at = map.getProjection().toPixels(map.getListenersOverlay().findListenerByUUID("u-ada").getLocation().point, null);
            long now = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
            LauncherFixture.settle();
            View popup = ReflectionHelpers.getField(screen, "mPopup");
            assertEquals(View.VISIBLE, popup.getVisibility());
            assertEquals("ada", map.getCurrentListener().handle);
        } finally {
            System.clearProperty(ServiceHost.PROPERTY);
            ServiceHost.pointAt(UrlServiceApi.class);
            service.stop();
        }
    }
}
