/*
 * Drives the web sign-in end to end under Robolectric. A SocializeClient bound to a host activity
 * is asked to log in, and the test picks up the intent recorded on the host and starts
 * GSWebViewActivity from it. It reads the URL its WebView loaded, then hands a redirect to the
 * activity's WebViewClient. It waits on the main looper for the ResultCallback, then checks the
 * error code, the client's session and whether the screen finished. The cases covered are a valid
 * session, an error redirect and a login without a provider.
 */
package com.gigya.socialize.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.ResultCallback;
import com.gigya.socialize.SocializeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The web sign-in: SocializeClient.login opens GSWebViewActivity on the provider's login page, the
 * page redirects to gsapi://result/ with the session, and the sign-in completes.
 */
@RunWith(RobolectricTestRunner.class)
public class GSWebViewActivityTest {

    /**
     * Keeps the last response delivered; idleUntil polls this field to learn that the sign-in has
     * ended.
     */
    private static class Callback implements ResultCallback {
        SocializeResponse response;

        @Override
        public void onResult(SocializeResponse response) { this.response = response; }
    }

    /**
     * Makes at most 200 rounds of draining the main looper and sleeping 20 ms, about 4 seconds in
     * all. A timeout leaves response null, and the caller's asserts then fail.
     */
    private static void idleUntil(Callback callback) throws InterruptedException {
        for (int i = 0; i < 200 && callback.response == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void redirectWithSessionCompletesTheSignIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocializeClient client = new SocializeClient("api-key", host);
        GSObject params = new GSObject();
        params.put("provider", "twitter");
        Callback callback = new Callback();
        client.login(params, callback);

        // Robolectric only records the intent that login starts on the host, so the test checks
        // that it names GSWebViewActivity and builds that activity from it by hand.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(GSWebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GSWebViewActivity> controller = Robolectric.buildActivity(GSWebViewActivity.class, started).setup();
        GSWebViewActivity activity = controller.get();
        // The WebView is taken as the first child of the content frame, so the activity must set
        // it directly as its content view.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The last loaded URL is the login page; its query must carry the provider as x_provider
        // and the API key as client_id.
        String page = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://socialize.gigya.com/socialize.login?"));
        assertTrue(page, page.contains("x_provider=twitter") && page.contains("client_id=api-key"));

        // Registers a user for the provider in SocialProviders; signIn then turns the login page
        // URL into the redirect URL that page ends at for that user.
        com.gigya.socialize.SocialProviders.addUser("twitter", "tw-1", "Tee", null);
        String end = com.gigya.socialize.SocialProviders.signIn(page, "tw-1");
        // The test calls the client's shouldOverrideUrlLoading with the redirect, as a navigation
        // would, so the activity parses the result.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, end);
        idleUntil(callback);

        assertNotNull(callback.response);
        assertEquals(0, callback.response.getErrorCode());
        assertTrue(client.getSession().isValid());
        // The redirect must carry the session's token as the access_token parameter followed by
        // '&', which ties the stored session to this redirect.
        assertTrue(end, end.contains("access_token=" + client.getSession().getToken() + "&"));
        // isFinishing is true once the activity has called finish after handling the redirect.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorRedirectReportsTheErrorAndClosesTheScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocializeClient client = new SocializeClient("api-key", host);
        GSObject params = new GSObject();
        params.put("provider", "facebook");
        Callback callback = new Callback();
        client.login(params, callback);

        GSWebViewActivity activity = Robolectric.buildActivity(GSWebViewActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The error sits in the fragment after '#'; the test expects the leading number of
        // error_description, 403005, to become the response's error code.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "gsapi://result/#error_description=403005+-+Unauthorized+user");
        idleUntil(callback);

        assertEquals(403005, callback.response.getErrorCode());
        assertTrue(activity.isFinishing());
        // A failed sign-in leaves the client with no session.
        assertTrue(client.getSession() == null);
    }

    @Test
    public void loginWithoutAProviderReportsTheErrorAndOpensNoScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocializeClient client = new SocializeClient("api-key", host);
        Callback callback = new Callback();
        // An empty GSObject has no provider, so login answers through the callback, delivered via
        // the main looper, and starts no activity.
        client.login(new GSObject(), callback);
        idleUntil(callback);

        assertEquals(400002, callback.response.getErrorCode());
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }
}
