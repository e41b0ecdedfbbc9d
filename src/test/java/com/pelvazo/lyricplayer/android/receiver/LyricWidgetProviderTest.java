package com.pelvazo.lyricplayer.android.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The player widget placed on the home screen: the service keeps it up to date, its buttons drive the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LyricWidgetProviderTest.WidgetManagerShadow.class)
public class LyricWidgetProviderTest {

    /** Robolectric's widget manager lacks the by-provider update that the widget uses. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManagerShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void showsTheSongAndItsPauseButtonPausesTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(LyricWidgetProvider.class, R.layout.widget);
        // a new widget asks the service for the player state
        assertEquals(PelvaZoMPD.ACTION_INVALIDATE_WIDGET, Shadows.shadowOf(app).getNextStartedService().getAction());

        Intent bind = new Intent(app, PelvaZoMPD.class);
        ServiceController<PelvaZoMPD> service = Robolectric.buildService(PelvaZoMPD.class, bind).create();
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(service.get().onBind(bind));
        mpd.startPlayingSongs(new Song[] { PelvaZoMPDTest.writeSong(app, "widget song", 200000) }, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the service's status broadcast to the widget, handed to the receiver the manifest names
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        for (Intent update : sent.toArray(new Intent[0])) {
            if (update.getComponent() != null) {
                PelvaZoMPDTest.deliver(app, update);
            }
        }

        View widget = widgets.getViewFor(id);
        assertEquals("widget song", ((TextView) widget.findViewById(R.id.songTitle)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.controls).getVisibility());

        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // drop the widget's earlier state requests
        }
        widget.findViewById(R.id.btn_pause).performClick();
        Intent command = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("pelvazo.intent.action.PLAY_PAUSE", command.getAction());
        service.withIntent(command).startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MPDStatus.STATUS.PAUSED, mpd.getMPDStatus().status);
    }
}
