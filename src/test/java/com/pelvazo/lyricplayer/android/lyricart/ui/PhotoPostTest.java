package com.pelvazo.lyricplayer.android.lyricart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.home.DashboardPhotostreamFeedFragment;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;
import com.pelvazo.lyricplayer.android.profile.ProfileJobsTest;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Posting a photo from the now-playing menu: a lyric line on a picture, Done, Send; home's Photos page, loaded before, shows it after Refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPostTest {

    @Test
    public void aLyricArtPhotoSentFromNowPlayingIsOnThePhotosPageWithItsImage() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Song song = PelvaZoMPDTest.writeSong(app, "Port Of Call", 60000);
            int id = (int) MediaStoreStandIn.install().addSong(song.title, "The Loopbacks", "Localhost", song.path);
            MainTabbedActivity activity = NowPlayingScreenTest.startApp();
            activity.getPelvaZoProtocol().invalidateCredentials(null, "ada@example.test", "lovelace1", false, null);
            for (int i = 0; i < 50 && !activity.getUser_2().isVerified(); i++) {
                LauncherFixture.settle();
            }
            activity.getMediaPlayerHelper().startPlayingMusic(new int[] {id}, 0, false);
            NowPlayingScreenTest.settle();

            // Home's Photos page loads the stream first: the seed's posts, the newest first.
            DashboardPhotostreamFeedFragment photos = showPhotos(activity);
            int loaded = photos.getDesc().mItems.size();
            assertEquals("Empty Rooms", photos.getDesc().mItems.get(0).getTitle());

            // Now playing: the menu's "Post a photo" opens the composer for the song.
            choose(activity, R.id.menu_now_playing);
            choose(activity, R.id.menu_post_photo);
            Fragment composer = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            assertEquals(LyricArtComposer.class, composer.getClass());

            // A picture from the gallery, then a lyric line of the song.
            composer.getView().findViewById(R.id.btn_nav_img).performClick();
            composer.getView().findViewById(R.id.btn_plus).performClick();
            LauncherFixture.settle();
            ShadowActivity host = Shadows.shadowOf(activity);
            Intent gallery = host.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            host.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ProfileJobsTest.photo())));
            LauncherFixture.settle();
            composer.getView().findViewById(R.id.btn_nav_lyrics).performClick();
            LauncherFixture.settle();
            ListView lines = (ListView) composer.getView().findViewById(android.R.id.list);
            lines.performItemClick(lines.getChildAt(0), 0, 0);
            LauncherFixture.settle();

            // Done renders the art and opens the post screen; Send uploads the image and posts the song with it.
            composer.getView().findViewById(R.id.btn_nav_done).performClick();
            LauncherFixture.settle();
            assertEquals(PostFragment.class, activity.getScreenNavigator().getCurrentFragment().getClass());
            choose(activity, R.id.menu_send);
            LauncherFixture.settle();

            // Back on home the Photos page keeps the list it loaded; Refresh reloads it, and it lists the
            // post with the image's URL, where the uploaded picture is served.
            photos = showPhotos(activity);
            assertEquals(loaded, photos.getDesc().mItems.size());
            choose(activity, R.id.menu_refresh);
            assertEquals(loaded + 1, photos.getDesc().mItems.size());
            SongboxListItemInfo first = photos.getDesc().mItems.get(0);
            assertEquals("Port Of Call", first.getTitle());
            String url = first.getShareImageUrl();
            assertTrue(url, url.startsWith(System.getProperty(ServiceHost.PROPERTY) + "/sharedImage?id=shares:"));
            InputStream in = new URL(url).openStream();
            Bitmap posted = BitmapFactory.decodeStream(in);
            in.close();
            assertTrue(posted.getWidth() > 0);
        } finally {
            service.stop();
        }
    }

    /** Opens home from the side navigator and swipes to its Photos page. */
    private static DashboardPhotostreamFeedFragment showPhotos(MainTabbedActivity activity) throws InterruptedException {
        activity.findViewById(R.id.side_navigate_home).performClick();
        LauncherFixture.settle();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals(ViewPagerFragmentDashboard.class, home.getClass());
        int page = 0;
        while (!(activity.getSupportFragmentManager().findFragmentByTag("view_page_" + page) instanceof DashboardPhotostreamFeedFragment)) {
            page++;
        }
        ((ViewPager) home.getView().findViewById(R.id.pager)).setCurrentItem(page, false);
        LauncherFixture.settle();
        return (DashboardPhotostreamFeedFragment) activity.getSupportFragmentManager().findFragmentByTag("view_page_" + page);
    }

    /** Opens the options menu of the screen shown and picks the item, as a tap on it does. */
    private static void choose(MainTabbedActivity activity, int item) throws InterruptedException {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        LauncherFixture.settle();
    }
}
