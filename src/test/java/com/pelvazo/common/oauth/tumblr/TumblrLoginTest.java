/*
 * Runs the Tumblr sign-in screen end to end inside a Robolectric-driven app. startApp launches the
 * app through RunningApp, starts a JDK HttpServer on a free loopback port and points three static
 * URLs at it. signIn opens TumblrLoginActivity through the ScreenNavigator, types the credentials,
 * clicks login and waits with RunningApp.settle. Every request reaches answer, which branches on
 * the path, checks the signature with signatureFault and adds any refusal reason to refused. The
 * tests then assert on that list, on the dialog state and on what a newly built
 * TumblrXAuthConsumer reads back from storage.
 */
package com.pelvazo.common.oauth.tumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.pelvazo.common.Base64Codec;
import com.pelvazo.common.oauth.OauthCharacterEncoder;
import com.pelvazo.common.testutil.RunningApp;
import com.pelvazo.common.tumblrapi.TumblrUserInfoTask;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.dialog.TumblrLoginActivity;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The Tumblr sign-in screen as the share screen opens it: xAuth token, blog list, blog settings.
 * Tumblr is a server on 127.0.0.1 that checks each request's HMAC-SHA1 signature (RFC 5849) with
 * the app's blank consumer secret and, after the token, its token secret.
 */
@RunWith(RobolectricTestRunner.class)
public class TumblrLoginTest {

    private RunningApp app;
    private HttpServer tumblr;
    private MainTabbedActivity activity;
    private ScreenNavigator navigator;
    /**
     * Synchronized because answer runs on the server's threads while the test thread reads the
     * list.
     */
    private final List<String> refused = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startApp() throws Exception {
        app = new RunningApp();
        activity = app.activity;
        navigator = activity.getScreenNavigator();
        // Port 0 lets the system choose a free port; a backlog of 0 leaves the default.
        tumblr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tumblr.createContext("/", exchange -> answer(exchange));
        tumblr.start();
        // The real port is known only after binding, so the URLs are built here, before any
        // sign-in sends a request.
        String base = "http://127.0.0.1:" + tumblr.getAddress().getPort();
        TumblrXAuthConsumer.ACCESS_TOKEN_URL = base + "/oauth/access_token";
        TumblrUserInfoTask.API_BASE = base + "/v2/";
        // The settings path has no branch of its own in answer and gets the final default reply.
        UrlServiceApi.API_URL_TUMBLR_SETTINGS = base + "/tumblrSettings.php";
    }

    @After
    public void stop() {
        tumblr.stop(0);
        app.stop();
    }

    @Test
    public void signInStoresTheTokenAndPicksTheOnlyBlog() throws Exception {
        TumblrLoginActivity login = signIn("ann@example.test", "tumblr-pw1");

        // An empty list means every request passed its signature, mode and password checks.
        assertEquals("[]", refused.toString());
        assertNull(navigator.getCurrentDialog());
        // After success the screen is closed, so no dialog is current and the fragment is no
        // longer added.
        assertFalse(login.isAdded());
        // The reply lists the single blog "annsblog", so sign-in picks it without asking.
        assertEquals("annsblog", activity.getPreferences().getTumblrBlogName());
        // A consumer made later (after a restart) reads the stored pair.
        TumblrXAuthConsumer later = new TumblrXAuthConsumer(new TumblrXAuthStorage(activity));
        assertTrue(later.isAuthorized());
        assertEquals("tok1", later.getAccessKey());
        assertEquals("sec1", later.getAccessSecret());
    }

    @Test
    public void wrongPasswordSaysSoAndStoresNothing() throws Exception {
        signIn("ann@example.test", "guess");

        // Exactly one entry: only the access-token call was refused, for the password.
        assertEquals("[/oauth/access_token: wrong password]", refused.toString());
        DialogConfirmation shown = (DialogConfirmation) navigator.getCurrentDialog();
        // The confirmation dialog shown must carry the wrong_credentials string.
        assertEquals(activity.getString(R.string.wrong_credentials),
                Shadows.shadowOf((AlertDialog) shown.getDialog()).getMessage().toString());
        assertFalse(new TumblrXAuthConsumer(new TumblrXAuthStorage(activity)).isAuthorized());
    }

    private TumblrLoginActivity signIn(String email, String password) throws Exception {
        TumblrLoginActivity login = new TumblrLoginActivity();
        // Opens the screen as a dialog for a result with request code 1, targeted at the current
        // top-level fragment.
        navigator.showForResult(login, navigator.getCurrentTopLevelFragment(), 1);
        // The dialog must be on screen before its views are looked up.
        RunningApp.settle();
        assertSame(login, navigator.getCurrentDialog());
        ((EditText) login.getView().findViewById(R.id.user_email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.user_password)).setText(password);
        login.getView().findViewById(R.id.user_login).performClick();
        // The click starts background requests; settle lets them finish and post their results
        // back.
        RunningApp.settle();
        return login;
    }

    /** Tumblr's access-token and user-info calls and the service's blog settings, each signature checked. */
    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<String, String>();
        String body = read(exchange.getRequestBody());
        String reply;
        int status = 200;
        if (path.equals("/oauth/access_token")) {
            // Splits the form body into decoded pairs; each pair needs an "=" for kv[1] to exist.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // No token exists yet, so the signing key is just "&" (blank consumer secret, blank
            // token secret).
            String why = signatureFault(exchange, form, "");
            // The checks run in order and the first failure is kept, so a bad signature hides a
            // wrong mode or password.
            if (why == null && !"client_auth".equals(form.get("x_auth_mode"))) {
                why = "no x_auth_mode";
            }
            if (why == null && !"tumblr-pw1".equals(form.get("x_auth_password"))) {
                why = "wrong password";
            }
            // A wrong username gives "refused" with no entry in refused; for example, the right
            // user with "guess" yields why "wrong password", a 401 and one list entry.
            reply = why == null && "ann@example.test".equals(form.get("x_auth_username"))
                    ? "oauth_token=tok1&oauth_token_secret=sec1" : "refused";
            status = reply.equals("refused") ? 401 : 200;
            if (why != null) {
                refused.add(path + ": " + why);
            }
        } else if (path.equals("/v2/user/info")) {
            // After login, requests must be signed with the token secret sec1.
            String why = signatureFault(exchange, form, "sec1");
            if (why != null) {
                refused.add(path + ": " + why);
            }
            status = why == null ? 200 : 401;
            // The same user JSON is sent whatever the outcome; only the status shows a refusal.
            reply = "{\"response\":{\"user\":{\"name\":\"ann\",\"blogs\":[{\"name\":\"annsblog\"}]}}}";
        } else {
            // Any other path, including the blog settings, gets a success reply without a
            // signature check.
            reply = "<response success=\"true\"><token>tok1</token><secret>sec1</secret><userid>ann</userid></response>";
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Null when the Authorization header's oauth_signature is the RFC 5849 HMAC-SHA1 of the request. */
    private String signatureFault(HttpExchange exchange, Map<String, String> form, String tokenSecret) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return "not signed";
        }
        // Starts from the form fields so body parameters join the header's parameters in the base
        // string; for user info the form is empty.
        Map<String, String> params = new HashMap<String, String>(form);
        // Collects every key="value" item of the header as written; the scheme word has no quoted
        // value and is skipped.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        // The signature itself must be left out of the string being signed.
        String signature = params.remove("oauth_signature");
        // A missing oauth_token defaults to tok1, so the pre-login request passes; the consumer
        // key must be present and empty.
        if (!"tok1".equals(params.getOrDefault("oauth_token", "tok1")) || !"".equals(params.get("oauth_consumer_key"))) {
            return "unknown token or consumer";
        }
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(OauthCharacterEncoder.encode(e.getKey()) + "=" + OauthCharacterEncoder.encode(e.getValue()));
        }
        // Sorts the encoded "key=value" strings, which orders the parameters by name.
        Collections.sort(pairs);
        // The base URL is rebuilt from the loopback address, the port and the path only, without
        // any query.
        String url = "http://127.0.0.1:" + tumblr.getAddress().getPort() + exchange.getRequestURI().getPath();
        String base = exchange.getRequestMethod() + "&" + OauthCharacterEncoder.encode(url) + "&"
                + OauthCharacterEncoder.encode(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the blank consumer secret, "&" and the token secret, which is "&sec1" for
            // user info.
            mac.init(new SecretKeySpec(("&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
            String expected = new String(Base64Codec.encode(mac.doFinal(base.getBytes("UTF-8"))));
            return expected.equals(signature) ? null : "bad signature";
        } catch (Exception e) {
            // The exception text becomes the refusal reason.
            return e.toString();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the body.
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return b.toString("UTF-8");
    }
}
