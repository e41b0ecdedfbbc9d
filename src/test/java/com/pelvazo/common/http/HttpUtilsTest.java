/*
 * Calls HttpUtils against a fresh local server in each test. The tests cover an ETag round trip as
 * a cache would make it, a long body of multi-byte characters, an address with spaces, and both
 * failure statuses.
 */
package com.pelvazo.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvazo.common.testutil.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conditional download the image and album art caches refresh their entries with. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCachedCopyIsConfirmedWithItsEtag() {
        server.body = "picture bytes";
        server.etag = "\"v1\"";
        // With no cached data the whole body comes back along with the server's ETag.
        HttpUtils.NetworkRequestResult first = HttpUtils.getNetworkData(server.url("/art/1.png"), null, 0);
        assertEquals(HttpUtils.NetworkRequestStatus.SUCCEEDED_WITH_DATA, first.mStatus);
        assertEquals("picture bytes", new String(first.mData.toByteArray()));
        assertEquals("\"v1\"", first.mEtag);

        HttpUtils.NetworkResourceCachedData cached = new HttpUtils.NetworkResourceCachedData();
        // Setting mCanOptimize with the stored ETag makes the second fetch conditional, so the
        // server answers not modified and no bytes are returned.
        cached.mCanOptimize = true;
        cached.mEtag = first.mEtag;
        HttpUtils.NetworkRequestResult second = HttpUtils.getNetworkData(server.url("/art/1.png"), cached, 0);
        assertEquals(HttpUtils.NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED, second.mStatus);
        assertNull(second.mData);
    }

    @Test
    public void aLongAnswerWithCharactersOfSeveralBytesComesBackWhole() throws Exception {
        StringBuilder lyrics = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            // Character k fills bytes 3k-2 to 3k, so the 1366th fills bytes 4096 to 4098 of the
            // 6000.
            lyrics.append('\u6b4c'); // three bytes in UTF-8, so one straddles the 4096th byte
        }
        server.body = lyrics.toString();
        // The answer is decoded once with the platform charset (UTF-8 on Android).
        assertEquals(new String(server.body.getBytes("UTF-8")),
                HttpUtils.slurpUrlAndClose(server.url("/lyrics"), null));
    }

    @Test
    public void anAddressWithSpacesGoesToItsOwnHostPathAndQuery() throws Exception {
        server.body = "found";
        assertEquals("found", HttpUtils.slurpUrlAndClose(server.url("/art/My Pic.png?size=big&for=a b"), "agent"));
        // The space in the path becomes %20 and the one in the query becomes +, while & and = stay
        // as they are.
        assertEquals("/art/My%20Pic.png?size=big&for=a+b", server.lastPath);
    }

    @Test
    public void failedRequestsAreToldApart() {
        server.status = 500;
        // An HTTP 500 counts as FAILED_CODE.
        assertEquals(HttpUtils.NetworkRequestStatus.FAILED_CODE,
                HttpUtils.getNetworkData(server.url("/art/2.png"), null, 0).mStatus);

        String gone = server.url("/art/3.png");
        // With the server stopped the connection fails, which is reported as FAILED_EXCEPTION
        // rather than as a status code.
        server.stop();
        HttpUtils.NetworkRequestResult refused = HttpUtils.getNetworkData(gone, null, 1);
        assertEquals(HttpUtils.NetworkRequestStatus.FAILED_EXCEPTION, refused.mStatus);
        assertNull(refused.mData);
    }
}
