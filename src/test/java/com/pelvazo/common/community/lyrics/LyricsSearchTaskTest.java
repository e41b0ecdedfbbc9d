/*
 * Tests LyricsSearchTask against LocalHttpServer. setUp swaps the static API_URL_TITLE_ARTIST for
 * the server's URL and tearDown restores it, so other classes see the original value. search fills
 * ArtistTitleParams, runs the task, waits for its background work and drains the main looper so
 * the listener runs. The listener leaves called and received for the asserts.
 */
package com.pelvazo.common.community.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelvazo.common.testutil.LocalHttpServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The lyrics search by artist and title, against a search server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LyricsSearchTaskTest {
    private LocalHttpServer server;
    private String savedUrl;
    private LyricsSearchResults received;
    private boolean called;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        savedUrl = LyricsSearchTask.API_URL_TITLE_ARTIST;
        LyricsSearchTask.API_URL_TITLE_ARTIST = server.url("/services/muze_music_search?");
    }

    @After
    public void tearDown() {
        LyricsSearchTask.API_URL_TITLE_ARTIST = savedUrl;
        server.stop();
    }

    private void search(String artist, String title) throws Exception {
        LyricsSearchTaskParams.ArtistTitleParams params = new LyricsSearchTaskParams.ArtistTitleParams();
        params.mArtist = artist;
        params.mTitle = title;
        // Page number 2 is expected to appear in the query as start=2.
        params.mPageNumber = 2;
        params.mDeviceId = "dev1";
        params.mListener = new LyricsSearchTask.SearchResultListener() {
            @Override
            public void onLyricsSearchResult(LyricsSearchTask task, LyricsSearchResults results) {
                called = true;
                received = results;
            }
        };
        // The constructor argument 10 is expected as limit=10. get waits at most 10 seconds for
        // the background work, and idle then runs the result callback on the main looper.
        new LyricsSearchTask(10).execute(params).get(10, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foundSongsReachTheListener() throws Exception {
        server.contentType = "text/xml";
        server.body = "<results><result><title>Yesterday</title><album>Help!</album><artist>The Beatles</artist></result>"
                + "<more_results>true</more_results></results>";

        // The leading space must be trimmed, since the query must contain artist= followed
        // directly by the first word.
        search(" The Beatles ", "Yesterday");

        assertTrue(server.lastPath, server.lastPath.contains("artist=The+Beatles") || server.lastPath.contains("artist=The%20Beatles"));
        assertTrue(server.lastPath, server.lastPath.contains("start=2") && server.lastPath.contains("limit=10"));
        assertTrue(called);
        assertEquals(1, received.mResults.size());
        assertEquals("Yesterday", received.mResults.get(0).mTitle);
        assertEquals("The Beatles", received.mResults.get(0).mArtist);
        assertTrue(received.mHasMore);
    }

    @Test
    public void aCutOffResponseIsRetriedThenReportedAsNoResult() throws Exception {
        server.contentType = "text/xml";
        // The body stops in the middle of a tag, so parsing fails on every attempt and the server
        // must see as many requests as the default mMaxRetriesCount.
        server.body = "<results><result><title>Yesterday</title><album>Help!</album><artist>The Beatles</artist></result>"
                + "<result><title>Let It Be</tit";
        search("The Beatles", "Yesterday");
        assertEquals(new LyricsSearchTaskParams.ArtistTitleParams().mMaxRetriesCount, server.requests);
        assertTrue(called);
        // After the retries the listener is still called, but with null results.
        assertNull(received);
    }

    @Test
    public void aFailingServerIsRetriedThenReportedAsNoResult() throws Exception {
        // HTTP 500 is handled like the cut-off body: retried up to the default count, then
        // reported as a null result.
        server.status = 500;
        server.body = "error";
        search("a", "b");
        assertEquals(new LyricsSearchTaskParams.ArtistTitleParams().mMaxRetriesCount, server.requests);
        assertTrue(called);
        assertNull(received);
    }
}
