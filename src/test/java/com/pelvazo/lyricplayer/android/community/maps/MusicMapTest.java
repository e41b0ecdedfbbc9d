package com.pelvazo.lyricplayer.android.community.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.flyscreen.FlyScreenWrapperActivity;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.common.view.MusicMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The music map, opened by the maps action of the fly screen's manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class MusicMapTest {

    @Test
    public void theFlyScreenMapsActionOpensTheMusicMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PelvaZoMPD.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PelvaZoMPD.class),
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        Intent maps = new Intent("com.pelvazo.lyricplayer.android.intent.MAPS").setPackage(app.getPackageName());
        ComponentName fly = maps.resolveActivity(app.getPackageManager());
        assertEquals(FlyScreenWrapperActivity.class.getName(), fly.getClassName());
        FlyScreenWrapperActivity wrapper = Robolectric.buildActivity(FlyScreenWrapperActivity.class, maps.setComponent(fly)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent map = Shadows.shadowOf(wrapper).getNextStartedActivity();
        assertEquals(MapsIntents.MUSIC_MAPS_CLASS, map.getComponent().getClassName());
        MusicMapActivity screen = Robolectric.buildActivity(MusicMapActivity.class, map).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup place = (ViewGroup) screen.findViewById(R.id.map_placeholder);
        assertTrue(place.getChildAt(0) instanceof MusicMapView);
    }
}
