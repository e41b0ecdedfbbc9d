package com.pelvazo.common.twapi;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.oauth.AccessPair;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The service stand-in on 127.0.0.1 with the app's service URLs pointed at it, a session signed in
 * as one of its seed users, and a handler that waits for a task's outcome on the main looper.
 */
final class ServiceFixture {
    final LyricServiceStandIn service;
    final String baseUrl;

    ServiceFixture() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        baseUrl = service.start(0);
        System.setProperty(ServiceHost.PROPERTY, baseUrl);
        pointUrls();
    }

    void stop() {
        System.clearProperty(ServiceHost.PROPERTY);
        pointUrls();
        service.stop();
    }

    /** What the app does at start: its service URLs follow the setting. */
    static void pointUrls() {
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
    }

    /** The app's session for a verified user with this uuid (temporary when uuid is null). */
    static TwApi session(final String uuid) {
        UserCredentials user = new UserCredentials() {
            String tempId = "twtemp~device";
            int status = uuid == null ? 8 : 1;
            String id = uuid;
            // The order in which sign-in hands over the user's record: email, gender, birthday, auth
            // level, full name, handle, uuid, profile URL, single sign-on, status.
            protected void setCredentials(String email, String gender, String birthday, String authLevel, String name,
                    String handle, String newUuid, String profileUrl, boolean sso, int newStatus) {
                id = newUuid;
                status = newStatus;
            }
            public void setTemporaryId(String tmp) { tempId = tmp; }
            public String getEmail() { return null; }
            public int getStatus() { return status; }
            public String getTemporaryId() { return tempId; }
            public void setVerificationStatus(int s) { status = s; }
            protected void clearCredentials() { status = 2; }
            protected String getPermanentId() { return id; }
        };
        return new TwApi(new AccessPair("api-key", "api-secret"), new AccessPair("data-key", "data-secret"), "device-1",
                "1.0", user, RuntimeEnvironment.getApplication(), null);
    }

    /** Signs in through the app's protocol (GetUserInfoTask and the xAuth login) and returns the session. */
    static TwApi signIn(String email, String password) throws InterruptedException {
        TwApi session = session(null);
        final boolean[] finished = new boolean[1];
        session.invalidateCredentials(null, email, password, false, new Runnable() {
            public void run() {
                finished[0] = true;
            }
        });
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("sign-in did not finish", finished[0]);
        return session;
    }

    /** Collects one outcome of a task and runs the main looper until it arrives. */
    static final class Outcome<T> implements NetworkDataHandler<T>, NetworkDataCallback<T> {
        volatile boolean done;
        T data;
        NetworkDataError error;
        int errorCode;

        public void onDataReady(T d, String eTag) { data = d; }
        public void onDataNotModified() { }
        public void onError(NetworkDataError e, int code) { error = e; errorCode = code; }
        public void onStopLoad() { done = true; }
        public void onSuccess(T d, String eTag) { data = d; }
        public void onNotModified() { }
        public void onComplete() { done = true; }

        Outcome<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer from the task", done);
            return this;
        }
    }
}
