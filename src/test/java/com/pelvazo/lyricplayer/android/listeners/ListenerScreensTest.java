/*
 * Shows the listener screens (fans, song history, likes and comments, previews and songbox news)
 * inside the launched main activity and checks the rows their adapters produce. Before each test a
 * LyricServiceStandIn seeded from its file is started, and ServiceHost is pointed at it; it is
 * stopped afterwards. Screens whose data that service does not answer get a LocalHttpServer
 * instead. Its URL is written into a static UrlServiceApi field, and it serves a fixed XML body.
 * settle() gives background loads time to post their results before any adapter is read.
 */
package com.pelvazo.lyricplayer.android.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.db.PreviewHistoryDb;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * One per test: started in startService and stopped in stopService.
     */
    private LyricServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        // The property is set before pointUrls() runs, and stopService clears it before pointing
        // again, so the URL classes always follow the current value.
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        pointUrls();
    }

    /** What the app does at start: its service URLs follow the setting. */
    private static void pointUrls() {
        // Two different UrlServiceApi classes are pointed here. The one from common.http is
        // written out in full because the twapi one is imported.
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
    }

    @After
    public void stopService() {
        // Stops the service, clears the property, then points the URLs again, so later tests do
        // not keep addresses aimed at a stopped server.
        service.stop();
        System.clearProperty(ServiceHost.PROPERTY);
        pointUrls();
    }

    @Test
    public void fansOfAListenerAreListed() throws Exception {
        MainTabbedActivity activity = startLauncher();
        FansActivity fans = new FansActivity();
        // In the seed data u-bo has exactly one fan, u-ada.
        fans.setArguments(new ListenerProfileInfo("u-bo"));
        activity.getScreenNavigator().show(fans);
        settle();

        ListAdapter adapter = ((ListView) fans.getView().findViewById(android.R.id.list)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("u-ada", ((FollowUser) adapter.getItem(0)).uuid);
    }

    @Test
    public void aListenersSongHistoryIsListed() throws Exception {
        // the stand-in serves no song history: a loopback server answers the history URL
        LocalHttpServer server = new LocalHttpServer();
        try {
            MainTabbedActivity activity = startLauncher();
            ListView list = showSongHistory(activity, server);
            // lastPath is the request path the server last saw, used as the failure message. It
            // must carry u-bo, the listener given to setArguments.
            assertTrue(server.lastPath, server.lastPath.contains("userUuid=u-bo"));
            // The first row below the headers is the one song, with its title in R.id.title and
            // its artist in R.id.text1.
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertEquals("Port Of Call", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("The Loopbacks", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aListenersSongHistoryEndsWithTheLoadMoreRowAfterItsLastSong() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        try {
            MainTabbedActivity activity = startLauncher();
            // With one song, the load-more row must come straight after it.
            assertLoadMoreRowFollowsTheSong(activity, showSongHistory(activity, server));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRefreshedSongHistoryStillEndsWithTheLoadMoreRowAfterItsLastSong() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        try {
            MainTabbedActivity activity = startLauncher();
            ListView list = showSongHistory(activity, server);
            ((PullToRefreshListView) list).onRefresh(); // pulled down: the first page again
            // The refresh reloads the first page, and the load-more row must again follow its one
            // song rather than being lost or doubled.
            settle();
            assertLoadMoreRowFollowsTheSong(activity, list);
        } finally {
            server.stop();
        }
    }

    /**
     * The expected count is header rows, one song, one load-more row, then footers. For example, 1
     * header and 0 footers give a count of 3, with the load-more TextView at position 2.
     */
    private static void assertLoadMoreRowFollowsTheSong(MainTabbedActivity activity, ListView list) {
        int first = list.getHeaderViewsCount();
        assertEquals(first + 2 + list.getFooterViewsCount(), list.getAdapter().getCount());
        View more = list.getAdapter().getView(first + 1, null, list);
        assertEquals(activity.getString(R.string.load_more), ((TextView) more).getText().toString());
    }

    @Test
    public void aListenersLikesAndCommentsAreListed() throws Exception {
        // the stand-in serves no social actions: a loopback server answers their URL
        LocalHttpServer server = new LocalHttpServer();
        try {
            MainTabbedActivity activity = startLauncher();
            // Set once the launcher is up and before the screen is shown, so that screen's request
            // goes to the loopback server.
            UrlServiceApi.API_URL_GET_SOCIAL_ACTIONS = server.url("/smp/v2/getSocialActions.php");
            // One comment (id 7) and then one like (id 8), both by u-bo; the rows are expected in
            // that same order.
            server.body = "<response success=\"true\"><comment twobble_id=\"7\"><artist>The Loopbacks</artist>"
                    + "<title>Port Of Call</title><user uuid=\"u-bo\" thumb=\"\">bo</user><text>so good</text>"
                    + "</comment><like twobble_id=\"8\"><artist>Null Set</artist><title>Empty Rooms</title>"
                    + "<user uuid=\"u-bo\" thumb=\"\">bo</user></like></response>";
            LikesAndCommentsActivity likes = new LikesAndCommentsActivity();
            likes.setArguments("u-bo");
            activity.getScreenNavigator().show(likes);
            settle();

            ListView list = (ListView) likes.getView().findViewById(android.R.id.list);
            assertTrue(server.lastPath, server.lastPath.contains("uuid=u-bo"));
            int first = list.getHeaderViewsCount();
            View comment = list.getAdapter().getView(first, null, list);
            // A comment's title reads "Commented on <title> by <artist>", and its text is wrapped
            // by the format_quotes string.
            assertEquals("Commented on Port Of Call by The Loopbacks",
                    ((TextView) comment.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(R.string.format_quotes, "so good"),
                    ((TextView) comment.findViewById(R.id.text1)).getText().toString());
            View like = list.getAdapter().getView(first + 1, null, list);
            assertEquals("Liked Empty Rooms by Null Set", ((TextView) like.findViewById(R.id.title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void previewedSongsAreListedNewestFirst() throws Exception {
        MainTabbedActivity activity = startLauncher();
        // Previews are recorded under the activity's media store name, or "" when it has no
        // provider.
        String store = activity.getMediaStoreProvider() != null ? activity.getMediaStoreProvider().getMediaStoreName() : "";
        for (String title : new String[] { "Older Song", "Newer Song" }) {
            // as the store's preview screen records a preview
            PreviewHistoryDb.PreviewInfo info = new PreviewHistoryDb.PreviewInfo();
            info.mStoreName = store;
            info.mSongId = title;
            info.mArtist = "The Loopbacks";
            info.mSongTitle = title;
            // The older preview is stamped two hours back and the newer one minute back, so
            // newest-first puts "Newer Song" in the first row.
            info.mTimestamp = System.currentTimeMillis() - (title.startsWith("Older") ? 7200000 : 60000);
            PreviewHistoryDb.addPreviewInfo(activity, info);
        }
        PreviewsHistoryActivity previews = new PreviewsHistoryActivity();
        activity.getScreenNavigator().show(previews);
        settle();

        ListView list = (ListView) previews.getView().findViewById(android.R.id.list);
        // Counts only the data rows, leaving out headers and footers.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Newer Song", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        assertEquals("The Loopbacks", ((TextView) row.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void theSongboxNewsShowACommentOnTheUsersSong() throws Exception {
        MainTabbedActivity activity = startLauncher();
        // Logs the user in as bo, so the news list shows activity on bo's songs; logoutUser in
        // finally undoes it.
        activity.getPelvaZoProtocol().invalidateCredentials(null, "bo@example.test", "bopass22", false, null);
        settle();
        try {
            // ada comments on bo's song on the service
            Map<String, String> comment = new HashMap<String, String>();
            comment.put("tu", "u-ada");
            comment.put("id", "101");
            comment.put("c", "so good");
            // Adds, on the service, ada's comment "so good" on item 101. The news list is then
            // expected to hold one row whose title contains that text.
            service.answer("commentPlayHistory", comment);

            NewsActivity news = new NewsActivity();
            activity.getScreenNavigator().show(news);
            settle();

            ListView list = (ListView) news.getView().findViewById(android.R.id.list);
            assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains("so good"));
        } finally {
            // Runs even when an assertion fails, so later tests do not start logged in.
            activity.logoutUser();
        }
    }

    /** Shows the song history of u-bo, one song long, answered by the given server. */
    private static ListView showSongHistory(MainTabbedActivity activity, LocalHttpServer server) throws Exception {
        // The song's date_time is in seconds, 60 seconds before now.
        UrlServiceApi.API_URL_GET_SONGS = server.url("/smp/v2/getUserSongs.php");
        server.body = "<response success=\"true\"><song history_id=\"7\"><owner uuid=\"u-bo\" handle=\"bo\"/>"
                + "<artist id=\"1\">The Loopbacks</artist><album id=\"2\">Localhost</album>"
                + "<title id=\"3\">Port Of Call</title><date_time>" + (System.currentTimeMillis() / 1000 - 60)
                + "</date_time></song></response>";
        SongHistoryActivity history = new SongHistoryActivity();
        history.setArguments("u-bo", false);
        activity.getScreenNavigator().show(history);
        settle();
        return (ListView) history.getView().findViewById(android.R.id.list);
    }

    /**
     * Marks onboarding as shown before launch, then starts whichever activity the package's launch
     * intent names. setup() takes it to resumed, and the settle lets start-up loads finish.
     */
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

    /**
     * Twenty rounds of running main-looper work and sleeping 100 ms give background threads about
     * two seconds to post back. A final idle runs anything they posted last; a load that takes
     * longer is not waited for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
