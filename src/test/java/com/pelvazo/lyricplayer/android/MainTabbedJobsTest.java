package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.SearchManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.webkit.WebView;

import com.mopub.mobileads.MoPubView;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.library.R;

import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The part-C jobs, started as the launcher starts them (mvn -B -q test -Dtest=MainTabbedJobsTest):
 * the home screen with its feed pages, the back key at home, the changelog after an update, and a
 * feed read back from its cache when the service no longer answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabbedJobsTest {

    private LyricServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        // The URL holders keep the first test's port otherwise (the class's tests share one JVM).
        ServiceHost.pointAt(com.pelvazo.common.twapi.UrlServiceApi.class, ApiUrls.class, UrlServiceApi.class);
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void homeShowsTheFeedPagesOfAUserNotSignedIn() throws Exception {
        // Onboarding is marked as seen and no version is stored: the plain returning start most of
        // the home tests use.
        FragmentActivity activity = startLauncher(true, null);
        assertEquals("com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard", screen(activity));
        String[] pages = {"DashboardPopularFeedFragment", "DashboardPhotostreamFeedFragment"};
        for (int i = 0; i < pages.length; i++) {
            // Pages are tagged view_page_ plus their index, so page 0 is expected to be the
            // popular feed and page 1 the photostream.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_" + i);
            assertEquals("com.pelvazo.lyricplayer.android.home." + pages[i], page.getClass().getName());
        }
    }

    @Test
    public void backAtHomeClosesTheApp() throws Exception {
        FragmentActivity activity = startLauncher(true, null);
        // A full press, down then up, is sent; settle then runs whatever the key posted before
        // isFinishing is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpdateShowsTheChangelogOnce() throws Exception {
        // Passing 0.9 stores first_run false and version 0.9, a version the test treats as older
        // than the running one, so the changelog is expected under the dialog tag.
        FragmentActivity activity = startLauncher(true, "0.9");
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("com.pelvazo.lyricplayer.android.common.ChangelogDialog", dialog.getClass().getName());
    }

    @Test
    public void theFifthSessionShowsTheFirstTip() throws Exception {
        // The tips counter starts at 4, so the start this test makes is the fifth session, which
        // it expects to bring the first tip.
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession-prefs", Context.MODE_PRIVATE).edit()
                .putLong("sessions_cnt_for_tips", 4).commit();
        FragmentActivity activity = startLauncher(true, null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("com.pelvazo.lyricplayer.android.tips.TipDialog", dialog.getClass().getName());
    }

    @Test
    public void anAvailableUpdateIsOfferedWhenTheScreensShowAgain() throws Exception {
        // start is used instead of startLauncher to keep the controller, which drives pause and
        // resume.
        ActivityController<FragmentActivity> app = start(true, null, null);
        settle();
        // The debug tools' fake update stands for the service's answer.
        ((MainTabbedActivity) app.get()).getManagerAppUpdate().debugFakeUpdate(false);
        // pause then resume takes the activity out of the foreground and back, the point at which
        // the update offer is expected.
        app.pause().resume();
        settle();
        Fragment dialog = app.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("com.pelvazo.lyricplayer.android.appupdate.DialogAppUpdateAvailable", dialog.getClass().getName());
    }

    @Test
    public void aSwipeFromTheLeftEdgeOpensTheSideNavigatorWhoseEntriesOpenScreens() throws Exception {
        FragmentActivity activity = startLauncher(true, null);
        View container = activity.findViewById(R.id.navigator_container);
        long t = SystemClock.uptimeMillis();
        // Events run at t, t+10, t+20 and t+30 ms over x 1, 60, 160 and 300 at y 300: a down at
        // the left edge, two moves and an up, all sharing down time t.
        int[] xs = {1, 60, 160, 300};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 300, 0));
        }
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigator_fragment).getVisibility());
        // The container is expected scrolled by minus the navigator width, which moves its content
        // right by that width; after the settings entry is clicked it is back at 0.
        assertEquals(-activity.getResources().getDimensionPixelSize(R.dimen.side_navigator_width), container.getScrollX());

        activity.findViewById(R.id.side_navigate_settings).performClick();
        settle();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.PreferencesFragmentCompat", screen(activity));
        assertEquals(0, container.getScrollX());
    }

    @Test
    public void aLinkThatStartsTheAppOpensTheScreenItNames() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://trending"));
        // start puts the launcher's component on this link, so it opens the launcher activity
        // directly rather than through intent resolution.
        ActivityController<FragmentActivity> app = start(true, null, link);
        settle();
        assertEquals("com.pelvazo.lyricplayer.android.home.DashboardPopularFeedFragment", screen(app.get()));

        // a web page link shows the page it names
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://webview?url=http%3A%2F%2Fmusic-site.example%2Fnews")));
        settle();
        // The url parameter arrives percent-encoded and is expected decoded as the web view's last
        // loaded address.
        assertEquals("com.pelvazo.lyricplayer.android.player.WebViewFragment", screen(app.get()));
        assertEquals("http://music-site.example/news",
                Shadows.shadowOf((WebView) app.get().findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void aSearchDeliveredToTheRunningAppShowsItsResults() throws Exception {
        ActivityController<FragmentActivity> app = start(true, null, null);
        settle();
        // newIntent hands the search to the already running activity instead of building a new
        // one.
        app.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "yellow"));
        settle();
        assertEquals("com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity", screen(app.get()));
    }

    @Test
    public void aSearchLeftBeforeItsResultsCameShowsThemOnReturn() throws Exception {
        MediaStoreStandIn.install();
        ActivityController<FragmentActivity> app = start(true, null, null);
        settle();
        // Set after start, the paused executor holds only the AsyncTask work from the search
        // onward, so the screen pauses and resumes before the results exist; runAll then finishes
        // that work and settle delivers it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        app.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "home"));
        settle();
        app.pause().resume();
        background.runAll();
        settle();
        ListFragment results = (ListFragment) app.get().getSupportFragmentManager().findFragmentByTag("fragment");
        // A non-null adapter with at least one row shows that the results reached the list after
        // the return.
        assertTrue(results.getListAdapter() != null && results.getListAdapter().getCount() > 0);
    }

    @Test
    public void aGuestAtHomeSeesTheAdBelowTheBottomControlsAndTheLyricArtComposerHidesIt() throws Exception {
        MainTabbedActivity activity = (MainTabbedActivity) startLauncher(true, null);
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof MoPubView);
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.additional_bottom_fragment_container).getLayoutParams();
        // getRules is indexed by verb, so this reads the ABOVE rule: the bottom controls are laid
        // out above the ad container.
        assertEquals(R.id.ad_view_container, bottom.getRules()[RelativeLayout.ABOVE]);

        LyricArt art = new LyricArt();
        art.setSong(new ContextSong("The Loopbacks", "Localhost", "Home Address"));
        // Opening the composer for a song is the step after which the ad is expected to be gone,
        // and the next test expects the placeholder shown.
        LyricArtComposer.showFor(activity.getScreenNavigator(), null, 0, art, true);
        settle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void theAdsPlaceholderStandsInOnlyWhileTheAdIsHidden() throws Exception {
        MainTabbedActivity activity = (MainTabbedActivity) startLauncher(true, null);
        View placeholder = activity.findViewById(R.id.ad_view_container_dummy);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());

        LyricArt art = new LyricArt();
        art.setSong(new ContextSong("The Loopbacks", "Localhost", "Home Address"));
        LyricArtComposer.showFor(activity.getScreenNavigator(), null, 0, art, true);
        settle();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
    }

    @Test
    public void aFeedLoadedOnceIsReadFromItsCacheWhenTheServiceNoLongerAnswers() throws Exception {
        startLauncher(true, null);
        // Stopping the service after one start leaves only what that start stored for the feed.
        service.stop();
        // The next start of the app makes its data cache anew, as LyricPlayerLib.getDataCache does.
        LyricPlayerLib app = (LyricPlayerLib) RuntimeEnvironment.getApplication();
        final List<String> shown = new ArrayList<String>();
        final List<NetworkDataError> errors = new ArrayList<NetworkDataError>();
        // getData asks for the popular feed's first page, offset 0 and PAGE_SIZE items; the test
        // expects the two stored entries and exactly one error, both reported to the handler.
        new DataCache(app.getTwApi(), app, app.getPreferences()).getTrendingCache(TrendingCache.Feed.POPULAR)
                .getData(new CacheDataHandler<ArrayList<SongboxListItemInfo>>() {
                    public void onStartLoad() {
                    }

                    public void onStopLoad() {
                    }

                    public void onCacheDataReady(ArrayList<SongboxListItemInfo> data) {
                        for (SongboxListItemInfo item : data) {
                            shown.add(item.getArtist() + " - " + item.getTitle());
                        }
                    }

                    public void onCacheDataError(NetworkDataError error, int errorCode) {
                        errors.add(error);
                    }
                }, 0, TrendingCache.PAGE_SIZE);
        settle();
        assertEquals(Arrays.asList("The Loopbacks - Port Of Call", "Null Set - Empty Rooms"), shown);
        assertEquals(1, errors.size());
    }

    /** Seeds the app's preferences as a returning user, then starts the launcher activity. */
    private static FragmentActivity startLauncher(boolean onboardingShown, String lastVersion) throws Exception {
        // settle runs after setup so fragments, dialogs and tasks posted during the start are in
        // place before the caller looks.
        FragmentActivity activity = start(onboardingShown, lastVersion, null).get();
        settle();
        return activity;
    }

    /** Starts the launcher's activity with the given intent (the launcher intent when null). */
    private static ActivityController<FragmentActivity> start(boolean onboardingShown, String lastVersion, Intent intent)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor prefs =
                app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit();
        // onboarding_shown is written on every start, but first_run and version only when a last
        // version is given, so null leaves them as they are.
        prefs.putBoolean("onboarding_shown", onboardingShown);
        if (lastVersion != null) {
            prefs.putBoolean("first_run", false).putString("version", lastVersion);
        }
        prefs.commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends FragmentActivity> cls =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        if (intent != null) {
            // setComponent changes the passed intent itself and returns it.
            launcher = intent.setComponent(launcher.getComponent());
        }
        // setup runs create, start and resume; the cast is unchecked.
        return (ActivityController<FragmentActivity>) Robolectric.buildActivity(cls, launcher).setup();
    }

    private static String screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass().getName();
    }

    /** Runs the posted work, with the clock moving on, so the navigator's slide animation ends too. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // 400 rounds of 16 ms move the shadow clock 6.4 seconds; a round runs one task when one is
        // due, else sleeps 5 ms of real time so background threads can post, and the final idle
        // runs whatever is left.
        for (int i = 0; i < 400; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        looper.idle();
    }
}
