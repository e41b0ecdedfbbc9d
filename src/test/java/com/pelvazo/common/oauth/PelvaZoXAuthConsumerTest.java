/*
 * Checks the xAuth login of the consumer against a LocalHttpServer: setUp points the static
 * access-token URL at that server and tearDown restores it. Each test sets the server's status and
 * body to choose what the login gets back. It then checks the returned code, the Authorization
 * header the server recorded, and whether a fresh consumer over the same application storage sees
 * a stored token. The storage lives in the application's context, so a consumer built later in the
 * same test reads what an earlier one saved.
 */
package com.pelvazo.common.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvazo.common.Pair;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.testutil.LocalHttpServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The xAuth login of the PelvaZo API and the HMAC-SHA1 signing of the requests after it. */
@RunWith(RobolectricTestRunner.class)
public class PelvaZoXAuthConsumerTest {
    private LocalHttpServer server;
    /**
     * Holds the real static URL so tearDown can put it back, because the field is static and other
     * tests read it.
     */
    private String savedUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        savedUrl = UrlServiceApi.API_URL_ACCESS_REQUEST;
        // Must come after the value is saved in savedUrl, or the real URL would be lost.
        UrlServiceApi.API_URL_ACCESS_REQUEST = server.url("/oauth/access_token.php");
    }

    @After
    public void tearDown() {
        UrlServiceApi.API_URL_ACCESS_REQUEST = savedUrl;
        // Stops whichever server the field holds at the end, so a test that stops it must leave a
        // new one here.
        server.stop();
    }

    private PelvaZoXAuthConsumer newConsumer() {
        // Each call builds new storage on the same Application, so a token saved through one
        // consumer is visible to the next one; persistence is checked this way.
        return new PelvaZoXAuthConsumer(new PelvaZoXAuthStorage(app), new AccessPair("ckey", "csecret"), "TestAgent");
    }

    @Test
    public void loginStoresTheTokenAndLaterRequestsAreSignedWithIt() {
        // The tw_needsinfo flag in the reply is expected to show up in data.isNeedsInfo().
        server.body = "oauth_token=tok1&oauth_token_secret=sec1&tw_needsinfo=true";
        PelvaZoXAuthConsumer.XAuthResultData data = new PelvaZoXAuthConsumer.XAuthResultData();

        // A code of 0 is success; the password's space must reach the header as "+".
        assertEquals(0, newConsumer().synchronouslyFetchXAuthCredentials(null, "ann", "pass word", data));

        String auth = server.lastAuthorization;
        assertTrue(auth, auth.contains("x_auth_username=\"ann\""));
        // "pass word" turns into "pass+word", so the header carries the xAuth values form-encoded.
        assertTrue(auth, auth.contains("x_auth_password=\"pass+word\""));
        assertTrue(auth, auth.contains("x_auth_mode=\"client_auth\""));
        assertTrue(auth, auth.contains("oauth_consumer_key=\"ckey\""));
        assertTrue(auth, auth.contains("oauth_signature=\""));
        assertTrue(data.isNeedsInfo());

        // A consumer made later (e.g. after a restart) reads the stored pair and signs with it.
        PelvaZoXAuthConsumer later = newConsumer();
        assertTrue(later.isReady());
        // Only the header of the returned request is read; this test sends no request to that
        // address.
        HttpGet get = later.getGet("http://127.0.0.1/smp/v2/songbox.php?uuid=u1");
        String header = get.getFirstHeader("Authorization").getValue();
        assertTrue(header, header.contains("oauth_token=\"tok1\""));
        assertTrue(header, header.contains("oauth_signature=\""));
    }

    @Test
    public void aSignedGetNamesItsSchemeThenItsParameters() {
        String header = newConsumer().getGet("http://127.0.0.1/smp/v2/songbox.php?uuid=u1")
                .getFirstHeader("Authorization").getValue();
        // The assertion fixes the order: the scheme word, then oauth_timestamp as the first
        // parameter.
        assertTrue(header, header.startsWith("OAuth oauth_timestamp=\""));
    }

    @Test
    public void refusedLoginGivesItsCodeAndStoresNothing() throws Exception {
        server.status = 401;
        server.body = "bad credentials";
        // A 401 reply gives 7, and nothing is stored, so a new consumer is not ready.
        assertEquals(7, newConsumer().synchronouslyFetchXAuthCredentials(null, "ann", "wrong", null));
        assertFalse(newConsumer().isReady());

        server.status = 503;
        // The body is still "bad credentials", but with status 503 the expected code becomes 6.
        assertEquals(6, newConsumer().synchronouslyFetchXAuthCredentials(null, "ann", "pw", null));

        // Nothing listens: no response at all.
        server.stop();
        // The call passes a device id and no username or password, and still expects 3 when the
        // connection fails.
        assertEquals(3, newConsumer().synchronouslyFetchXAuthCredentials("device-uuid", null, null, null));
        // Replaces the stopped server so tearDown has a running one to stop.
        server = new LocalHttpServer();
    }

    @Test
    public void aReplyWithoutATokenIsNoLogin() {
        // An empty oauth_token value must not count as a login, even though a secret is present.
        server.body = "oauth_token=&oauth_token_secret=sec1";
        assertFalse(0 == newConsumer().synchronouslyFetchXAuthCredentials(null, "ann", "pw", null));
        // A reply with no token field at all must also fail.
        server.body = "tw_needsinfo=true";
        assertFalse(0 == newConsumer().synchronouslyFetchXAuthCredentials(null, "ann", "pw", null));
        assertFalse(newConsumer().isReady());
    }

    @Test
    public void signatureFollowsTheOAuthBaseString() throws Exception {
        // The worked example of the OAuth Core 1.0 specification (appendix A.5).
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("oauth_consumer_key", "dpf43f3p2l4k3l03"));
        params.add(new Pair<String, String>("oauth_token", "nnpp935s01sl7vtp"));
        params.add(new Pair<String, String>("oauth_signature_method", "HMAC-SHA1"));
        params.add(new Pair<String, String>("oauth_timestamp", "1191242096"));
        params.add(new Pair<String, String>("oauth_nonce", "kllo9940pd9333jh"));
        params.add(new Pair<String, String>("oauth_version", "1.0"));
        // The query parameters file and size appear only in the URI, not in params.
        URI uri = new URI("http://photos.example.net/photos?file=vacation.jpg&size=original");

        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=",
                SignatureBuilder.getSignature("kd94hf93k423kf44", "pfsferu6ol9j7j98", "GET", uri, params));
        // Without a token secret the key is "consumerSecret&", so the signature differs.
        assertFalse("tR3+Ty81lMeYAr/Fid0kMTYa/WM=".equals(
                SignatureBuilder.getSignature("kd94hf93k423kf44", null, "GET", uri, params)));
    }

    @Test
    public void loggingOutClearsTheStoredPair() {
        server.body = "oauth_token=tok2&oauth_token_secret=sec2";
        PelvaZoXAuthConsumer consumer = newConsumer();
        consumer.synchronouslyFetchXAuthCredentials(null, "bob", "pw", null);
        consumer.clearCredentials();
        // After clearCredentials a new consumer finds no access key in the shared storage.
        assertNull(newConsumer().getAccessKey());
    }
}
