package com.pelvazo.lyricplayer.android.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** My Music, opened in the running app over the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicScreenTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myMusicShowsThePlaylistsArtistsAlbumsAndSongsPages() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboarding_shown", true).commit();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            MainTabbedActivity activity = (MainTabbedActivity) Robolectric.buildActivity(cls, launcher).setup().get();
            activity.getDataCache().getLibraryDataManager().startUpdate();
            settle();

            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            settle();
            StringBuilder pages = new StringBuilder();
            Fragment artists = null;
            for (int i = 0; i < 6; i++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_" + i);
                if (page != null) {
                    pages.append(page.getClass().getSimpleName()).append(' ');
                    if (page instanceof ArtistsListActivity) {
                        artists = page;
                    }
                }
            }
            assertEquals("NoPlaylistFragment ArtistsListActivity AlbumsListActivity SongsListActivity EmptyQueueFragment ",
                    pages.toString());
            ListAdapter rows = ((ListFragment) artists).getListView().getAdapter();
            assertEquals(2 + ((ListFragment) artists).getListView().getHeaderViewsCount(), rows.getCount());
        } finally {
            service.stop();
        }
    }
}
