package com.pelvazo.lyricplayer.android.community.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.flyscreen.FlyScreenWrapperActivity;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.common.view.MusicMapView;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import com.google.android.maps.ItemizedOverlay;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The music map, opened by the maps action of the fly screen's manifest entry, with the songs played around the place. */
@RunWith(RobolectricTestRunner.class)
public class MusicMapTest {

    @Test
    public void theFlyScreenMapsActionOpensTheMusicMapWithTheSongsPlayedAroundThePlace() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        // start(0) picks a free port, and the returned address is published under
        // pelvazo.service.url for the code under test.
        System.setProperty("pelvazo.service.url", service.start(0));
        Application app = RuntimeEnvironment.getApplication();
        // The last known place: London, where the seed's ada played "Home Address" (bo played in Oslo).
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putFloat("last_location_lat", 51.5074f).putFloat("last_location_lng", -0.1278f).commit();
        Intent bind = new Intent(app, PelvaZoMPD.class);
        // Robolectric does not perform real binds, so the shadow is told which binder to hand out
        // for PelvaZoMPD: the one from a service created here.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PelvaZoMPD.class),
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        // setPackage limits resolution to this app, so resolveActivity considers only its own
        // manifest entries.
        Intent maps = new Intent("com.pelvazo.lyricplayer.android.intent.MAPS").setPackage(app.getPackageName());
        ComponentName fly = maps.resolveActivity(app.getPackageManager());
        assertEquals(FlyScreenWrapperActivity.class.getName(), fly.getClassName());
        // setComponent changes the same intent and returns it, so the wrapper still receives the
        // MAPS action.
        FlyScreenWrapperActivity wrapper = Robolectric.buildActivity(FlyScreenWrapperActivity.class, maps.setComponent(fly)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the activity the wrapper starts but does not launch it, so its
        // intent is taken from the shadow and built by hand.
        Intent map = Shadows.shadowOf(wrapper).getNextStartedActivity();
        assertEquals(MapsIntents.MUSIC_MAPS_CLASS, map.getComponent().getClassName());
        MusicMapActivity screen = Robolectric.buildActivity(MusicMapActivity.class, map).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup place = (ViewGroup) screen.findViewById(R.id.map_placeholder);
        MusicMapView view = (MusicMapView) place.getChildAt(0);
        // The blips live in the first overlay of the map view, which is the placeholder's first
        // child.
        ItemizedOverlay<?> blips = (ItemizedOverlay<?>) view.getOverlays().get(0);
        // Allows up to 200 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms
        // for the service reply; that is 20 s of looper time and about 10 s of wall time, and the
        // loop stops at the first blip.
        for (int i = 0; i < 200 && blips.size() == 0; i++) { // the map asks for its blips once it has shown a while
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Stops the service before the asserts, so a failing assert does not leave it running.
        service.stop();
        // Exactly one blip, because only the London play lies around the saved place.
        assertEquals(1, blips.size());
        MusicMapView.BlipOverlayItem blip = (MusicMapView.BlipOverlayItem) blips.getItem(0);
        assertEquals("Home Address", blip.getBlip().title);
        assertEquals("The Loopbacks", blip.getBlip().artist);
        assertEquals("ada", blip.getBlip().friend.handle);
    }
}
