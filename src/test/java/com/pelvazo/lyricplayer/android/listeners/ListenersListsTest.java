/*
 * Checks the listeners-tab list adapters from fetch to screen. Each test fetches its data through
 * a request class, then binds the result to an adapter in a Robolectric activity and checks the
 * rows and the click callbacks. The data comes either from LyricServiceStandIn, loaded from its
 * seed file and wired in by startService, or from a LocalHttpServer whose canned body is returned
 * and whose last request path is checked. Service URLs are process-wide state: startService sets
 * the ServiceHost property and re-points UrlServiceApi, and other tests overwrite a static URL
 * field. Each test undoes its change in a finally block so later tests see the usual endpoints.
 */
package com.pelvazo.lyricplayer.android.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.discover.EmailSearchRequest;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.discover.FollowUsersListRequest;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.discover.LocationInfoList;
import com.pelvazo.common.discover.LocationSearchRequest;
import com.pelvazo.common.discover.SongHistoryRequest;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.FollowUserListAdapter;
import com.pelvazo.lyricplayer.android.cache.BitmapMemoryCache;
import com.pelvazo.lyricplayer.android.listeners.songbox.SongboxFeedParser;
import com.pelvazo.lyricplayer.android.listeners.songbox.SongboxFeedRequest;
import com.pelvazo.lyricplayer.android.views.EmailSearchItemView;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The listeners lists: a listener's fans from the web service, and a listener's song history. */
@RunWith(RobolectricTestRunner.class)
public class ListenersListsTest {

    /**
     * Builds a verified user with only a uuid, passed as the first argument of every request here;
     * in several tests its uuid differs from the listener being queried.
     */
    private static PelvaZoUser viewer(String uuid) {
        PelvaZoUser user = new PelvaZoUser();
        user.setUuid(uuid);
        user.setVerified(true);
        return user;
    }

    /** Starts the web service stand-in and points the app's service URLs at it. */
    private static LyricServiceStandIn startService() throws Exception {
        // pointAt runs only after the property is set, so UrlServiceApi is re-pointed with the
        // value returned by start already in place.
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(UrlServiceApi.class);
        return service;
    }

    /**
     * Undoes startService in reverse: the service stops, the property is cleared, then pointAt
     * runs again so UrlServiceApi is rebuilt without the property.
     */
    private static void stopService(LyricServiceStandIn service) {
        service.stop();
        System.clearProperty(ServiceHost.PROPERTY);
        ServiceHost.pointAt(UrlServiceApi.class);
    }

    /**
     * The ListView becomes the activity's content, so rows built by getView have a parent attached
     * to a real window.
     */
    private static ListView showList(Activity activity) {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        return list;
    }

    @Test
    public void fansOfAListenerFillTheListAndTheFollowButtonReportsTheFan() throws Exception {
        LyricServiceStandIn service = startService();
        try {
            // Asks for u-bo's fans as viewer u-cy, first page of up to 20; the seed data holds one
            // fan, "ada".
            FollowUserList fans = new FollowUsersListRequest(viewer("u-cy"), "key", "secret")
                    .listFans("u-cy", "u-bo", null, new PaginationInfo(0, 20));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Slot 0 records the follow-button callback and slot 1 the row click; the array is
            // final so the anonymous listener can write into it.
            final FollowUser[] followed = new FollowUser[2];
            FollowUserListAdapter adapter = new FollowUserListAdapter(activity,
                    new RemoteImageLoader(new BitmapMemoryCache(activity), null), null, "u-cy", fans,
                    new FollowUserListAdapter.OnItemClickListener() {
                        public void onFollowUnfollow(FollowUserListAdapter a, View view, FollowUser user) {
                            followed[0] = user;
                        }

                        public void onClick(FollowUserListAdapter a, FollowUser user) {
                            followed[1] = user;
                        }
                    });
            ListView list = showList(activity);
            list.setAdapter(adapter);

            // With no last song for ada, the second text line falls back to the
            // listeners_no_last_song string.
            assertEquals(1, adapter.getCount());
            View row = adapter.getView(0, null, list);
            assertEquals("ada", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(R.string.listeners_no_last_song),
                    ((TextView) row.findViewById(R.id.text1)).getText().toString());
            Button follow = (Button) row.findViewById(R.id.invite);
            assertEquals(View.VISIBLE, follow.getVisibility());
            assertEquals(activity.getString(R.string.listeners_btn_follow), follow.getText().toString());

            // The button and the row are clicked separately, and each must report the same
            // FollowUser that getItemByUUID returns, which shows the adapter hands out its own
            // items.
            follow.performClick();
            row.performClick();
            assertEquals("u-ada", followed[0].uuid);
            assertSame(followed[0], followed[1]);
            assertSame(followed[0], adapter.getItemByUUID("u-ada"));
        } finally {
            stopService(service);
        }
    }

    @Test
    public void songHistoryRowsShowTitleArtistAndWhenItPlayed() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        // The static URL is saved first so the finally block can put it back whether the test
        // passes or fails.
        String saved = UrlServiceApi.API_URL_GET_SONGS;
        UrlServiceApi.API_URL_GET_SONGS = server.url("/smp/v2/getUserSongs.php");
        try {
            // Epoch seconds minus 300, so the first row's relative time reads "5 min. ago" when
            // the row is bound a moment later.
            long fiveMinutesAgo = System.currentTimeMillis() / 1000 - 300;
            // The second song carries a date_time that is not a number; the test only needs it to
            // still come through as a second row.
            server.body = "<response success=\"true\">"
                    + "<song><artist id=\"1\">The Loopbacks</artist><album id=\"2\">Localhost</album>"
                    + "<title id=\"3\">Home Address</title><date_time>" + fiveMinutesAgo + "</date_time></song>"
                    + "<song><artist id=\"4\">Null Set</artist><album id=\"5\">Void</album>"
                    + "<title id=\"6\">Empty Rooms</title><date_time>not a time</date_time></song></response>";
            List<ListenerSong> history = new SongHistoryRequest(viewer("u-ada"), "key", "secret").getHistory("u-bo", 50);
            // The query names the listener u-bo, not the viewer u-ada.
            assertTrue(server.lastPath, server.lastPath.contains("userUuid=u-bo"));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Slot 0 records the row click and slot 1 the menu button.
            final ListenerSong[] picked = new ListenerSong[2];
            ListenerSongHistoryAdapter adapter = new ListenerSongHistoryAdapter(activity, history,
                    new ListenerSongHistoryAdapter.OnItemClickListener() {
                        public void onClick(ListenerSongHistoryAdapter sender, ListenerSong item) {
                            picked[0] = item;
                        }

                        public void onShowExtraMenu(ListenerSongHistoryAdapter sender, View v, ListenerSong item) {
                            picked[1] = item;
                        }
                    });
            ListView list = showList(activity);
            list.setAdapter(adapter);

            assertEquals(2, adapter.getCount());
            View first = adapter.getView(0, null, list);
            assertEquals("Home Address", ((TextView) first.findViewById(R.id.text_major)).getText().toString());
            assertEquals("The Loopbacks", ((TextView) first.findViewById(R.id.text_minor_1)).getText().toString());
            assertEquals("5 min. ago", ((TextView) first.findViewById(R.id.text_minor_2)).getText().toString());

            // a recycled row shows the second song and reports it
            View second = adapter.getView(1, first, list);
            // Passing the first row as convertView must return that same view rebound to the
            // second song, not a new inflation.
            assertSame(first, second);
            assertEquals("Empty Rooms", ((TextView) second.findViewById(R.id.text_major)).getText().toString());
            // The menu button and the row click must both report the item at position 1.
            second.findViewById(R.id.menu_button).performClick();
            second.performClick();
            assertEquals("Empty Rooms", picked[1].title);
            assertSame(picked[1], picked[0]);
        } finally {
            UrlServiceApi.API_URL_GET_SONGS = saved;
            server.stop();
        }
    }

    @Test
    public void friendsFoundByEmailShowWhetherTheyAreFollowed() throws Exception {
        LyricServiceStandIn service = startService();
        try {
            // Searches as viewer u-ada for bo's email, first page of up to 20.
            ArrayList<EmailSearchResult> found = new EmailSearchRequest(viewer("u-ada"), "key", "secret")
                    .searchFor("bo@example.test", new PaginationInfo(0, 20));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final EmailSearchResult[] followed = new EmailSearchResult[1];
            // The last argument is the viewer's own email.
            EmailSearchListAdapter adapter = new EmailSearchListAdapter(activity,
                    new RemoteImageLoader(new BitmapMemoryCache(activity), null), found,
                    new EmailSearchListAdapter.OnFollowActionListener() {
                        public void handleFollowAction(EmailSearchListAdapter sender, EmailSearchItemView caller,
                                EmailSearchResult data) {
                            followed[0] = data;
                        }

                        public void handleItemClick(EmailSearchListAdapter sender, EmailSearchItemView caller,
                                EmailSearchResult data) {
                        }
                    }, "ada@example.test");
            ListView list = showList(activity);
            list.setAdapter(adapter);

            assertEquals(1, adapter.getCount());
            View row = adapter.getView(0, null, list);
            assertEquals("bo", ((TextView) row.findViewById(R.id.name)).getText().toString());
            Button follow = (Button) row.findViewById(R.id.btn_follow);
            // ada already follows bo in the seed data, so the button offers to unfollow.
            assertEquals(activity.getString(R.string.listeners_btn_unfollow), follow.getText().toString());
            // The follow action reports the found user's uuid, whatever the button currently says.
            follow.performClick();
            assertEquals("u-bo", followed[0].getUuid());
        } finally {
            stopService(service);
        }
    }

    @Test
    public void aSongboxFeedLoadedForARangeAsksForThatRange() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        String saved = UrlServiceApi.API_URL_ALL_SONGBOX;
        UrlServiceApi.API_URL_ALL_SONGBOX = server.url("/smp/v2/allSongbox.php");
        try {
            // An empty song list is enough: only the query string of the request is checked.
            server.body = "<response success=\"true\"><songs></songs></response>";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // What the feed task hands the request when it is given both ends of a range.
            SongboxFeedRequest request = new SongboxFeedRequest(viewer("u-ada"), "key", "secret", "u-ada", null);
            request.setEarliest("101");
            request.setLatest("102");
            // Runs the request synchronously on the test thread, so lastPath is set by the time
            // the assertions run.
            request.executeRequest(new SongboxFeedParser(activity, false, false));
            assertTrue(server.lastPath, server.lastPath.contains("earliest=101"));
            assertTrue(server.lastPath, server.lastPath.contains("latest=102"));
        } finally {
            UrlServiceApi.API_URL_ALL_SONGBOX = saved;
            server.stop();
        }
    }

    @Test
    public void placesFoundByNameAreListedOneARow() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        String saved = UrlServiceApi.API_URL_LOCATION_SEARCH;
        UrlServiceApi.API_URL_LOCATION_SEARCH = server.url("/smp/v2/getLocations.php");
        try {
            // Two places share the city name, so the search returns two rows.
            server.body = "<response success=\"true\" num_items=\"2\">"
                    + "<location><country>GB</country><country_name>United Kingdom</country_name><city>London</city>"
                    + "<lat>51.5</lat><long>-0.12</long></location>"
                    + "<location><country>CA</country><country_name>Canada</country_name><city>London</city>"
                    + "<lat>42.98</lat><long>-81.25</long></location></response>";
            LocationInfoList places = new LocationSearchRequest(viewer("u-ada"), "key", "secret")
                    .getLocationsFor("London", 0, new PaginationInfo(0, 20));
            // The searched name is sent as the location query parameter.
            assertTrue(server.lastPath, server.lastPath.contains("location=London"));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LocationSearchResultsAdapter adapter = new LocationSearchResultsAdapter(activity, places, "London");
            ListView list = showList(activity);
            list.setAdapter(adapter);
            assertEquals(2, adapter.getCount());
            // Row 1 joins the city with country_name, giving "London, Canada" rather than the code
            // "CA".
            assertEquals("London, Canada",
                    ((TextView) adapter.getView(1, null, list).findViewById(R.id.text)).getText().toString());
        } finally {
            UrlServiceApi.API_URL_LOCATION_SEARCH = saved;
            server.stop();
        }
    }
}
