package com.pelvazo.lyricplayer.android.listeners;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The listeners screens, shown in the launcher's host by its screen navigator, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListenerScreensTest {

    private LyricServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("pelvazo.service.url");
    }

    @Test
    public void fansOfAListenerAreListed() throws Exception {
        MainTabbedActivity activity = startLauncher();
        FansActivity fans = new FansActivity();
        fans.setArguments(new ListenerProfileInfo("u-bo"));
        activity.getScreenNavigator().show(fans);
        settle();

        ListAdapter adapter = ((ListView) fans.getView().findViewById(android.R.id.list)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("u-ada", ((FollowUser) adapter.getItem(0)).uuid);
    }

    private static MainTabbedActivity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainTabbedActivity activity = (MainTabbedActivity) Robolectric.buildActivity(cls, launcher).setup().get();
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
