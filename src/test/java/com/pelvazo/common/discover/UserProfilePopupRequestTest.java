/*
 * Sends profile popup requests to a local HTTP server by repointing the static popup URL, which
 * setUp saves and tearDown restores. The shared binary cache is cleared on both sides so an answer
 * cached by one test cannot answer a request in another. The tests check the query parameters and
 * how the XML answer maps onto UserProfilePopupInfo. They also check that a repeated lookup sends
 * no request, and that neither an error answer nor an HTTP failure is kept, so the next lookup
 * reaches the server again.
 */
package com.pelvazo.common.discover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvazo.common.cache.GlobalCache;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.testutil.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's popup profile from the community API: signed url, parsed answer, five minutes in the cache. */
@RunWith(RobolectricTestRunner.class)
public class UserProfilePopupRequestTest {
    private LocalHttpServer server;
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        savedUrl = UrlServiceApi.API_URL_PROFILE_POPUP;
        UrlServiceApi.API_URL_PROFILE_POPUP = server.url("/smp/v2/profilePopup.php");
        GlobalCache.BINARY_CACHE.clear();
    }

    @After
    public void tearDown() {
        UrlServiceApi.API_URL_PROFILE_POPUP = savedUrl;
        GlobalCache.BINARY_CACHE.clear();
        server.stop();
    }

    private static PelvaZoUser user() {
        PelvaZoUser user = new PelvaZoUser();
        user.setUuid("viewer-1");
        return user;
    }

    @Test
    public void profileIsParsedAndTheSecondLookupComesFromTheCache() throws Exception {
        server.body = "<response success=\"true\"><user_thumb>http://127.0.0.1/a.png</user_thumb><fans>12</fans>"
                + "<muses>3</muses><total_plays>99</total_plays><is_fan>true</is_fan><is_muse>false</is_muse>"
                + "<top_artists><artist>One</artist><artist>Two</artist></top_artists>"
                + "<location><country>US</country><country_name>United States</country_name><city>Austin</city></location>"
                + "<last_play><artist id=\"5\">Band</artist><title id=\"6\">Tune</title></last_play></response>";

        UserProfilePopupInfo info = new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9");
        assertTrue(server.lastPath, server.lastPath.contains("profileUuid=friend-9"));
        // Only the presence of apiPass is checked, not its value.
        assertTrue(server.lastPath, server.lastPath.contains("apiKey=key1") && server.lastPath.contains("apiPass="));
        assertEquals(12, info.fans);
        // total_plays is read into playback.
        assertEquals(99, info.playback);
        assertTrue(info.isFan);
        assertArrayEquals(new String[] { "One", "Two" }, info.topArtists);
        // The name joins city and country_name, not the two-letter country code.
        assertEquals("Austin, United States", info.location.getName());
        assertEquals("Tune", info.recentSong.title);
        // titleId comes from the id attribute on title, 6 here, not the artist's 5.
        assertEquals(6, info.recentSong.titleId);

        // A new request object for the same profile still finds the stored answer, so the cache is
        // shared between request objects and the server count stays at 1.
        new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9");
        assertEquals(1, server.requests);
    }

    @Test
    public void anErrorAnswerIsNotCached() throws Exception {
        server.body = "<response success=\"false\"><error code=\"7\">Try again later</error></response>";
        try {
            new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9");
            fail();
        } catch (APIException expected) {
            // The code is read from the error element's attribute, 7 here.
            assertEquals(7, expected.getErrCode());
        }
        server.body = "<response success=\"true\"><fans>4</fans></response>";
        // The retry reaches the server, giving two requests in total, because the error answer was
        // not stored.
        assertEquals(4, new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9").fans);
        assertEquals(2, server.requests);
    }

    @Test
    public void aFailingServerIsReportedAndNothingIsCached() throws Exception {
        // A 503 reaches the caller as a CommunicationException.
        server.status = 503;
        try {
            new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9");
            fail();
        } catch (CommunicationException expected) {
            // the screen shows its error
        }
        server.status = 200;
        server.body = "<response success=\"true\"><fans>1</fans></response>";
        assertEquals(1, new UserProfilePopupRequest(user(), "key1", "secret1").getUserInfo("friend-9").fans);
        assertEquals(2, server.requests);
    }
}
