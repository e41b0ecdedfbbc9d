/*
 * Points the app at a LocalHttpServer whose status and body each test sets, then checks which
 * NetworkDataError and code a task reports. setUp sets the host property before pointUrls, and
 * tearDown clears it before repointing, because the app's URLs are read from that property. The
 * helper follow() is the shared probe: a follow of u-cy by u-bo, collected and awaited through an
 * Outcome.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.network.task.AbstractNetworkDataTask;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.common.twapi.task.FollowUnfollowTask;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** What the service tasks report when the service fails: an error status, a bad reply, a refused token, no answer. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    /**
     * noAnswerIsANetworkError stops this server and puts a new one here, so tearDown always has a
     * running server to stop.
     */
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        System.setProperty(ServiceHost.PROPERTY, server.url(""));
        ServiceFixture.pointUrls();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServiceHost.PROPERTY);
        ServiceFixture.pointUrls();
        server.stop();
    }

    private ServiceFixture.Outcome<Void> follow() throws InterruptedException {
        ServiceFixture.Outcome<Void> out = new ServiceFixture.Outcome<Void>();
        new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-cy", ServiceFixture.session("u-bo"), out).execute();
        return out.await();
    }

    @Test
    public void anErrorStatusOrAnUnreadableReplyIsReportedAsSuch() throws Exception {
        // A 503 reply is reported as IO_ERROR, with the HTTP status 503 as its code. The body
        // content plays no part in this.
        server.status = 503;
        server.body = "busy";
        ServiceFixture.Outcome<Void> busy = follow();
        assertEquals(NetworkDataError.IO_ERROR, busy.error);
        assertEquals(503, busy.errorCode);

        server.status = 200;
        // A 200 reply whose XML never closes its inner element is reported as PARSE_ERROR rather
        // than success.
        server.body = "<response success=\"true\"><unclosed></response>";
        assertEquals(NetworkDataError.PARSE_ERROR, follow().error);
    }

    @Test
    public void anUnreadableReplyIsReportedWhileTheSessionIsActive() throws Exception {
        // an active session (the app in front) profiles every request
        server.body = "<response success=\"true\"><unclosed></response>";
        ServiceFixture.Outcome<Void> out = new ServiceFixture.Outcome<Void>();
        // setSessionActive returns the session, so it can be chained straight into the task
        // constructor.
        new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-cy", ServiceFixture.session("u-bo").setSessionActive(true), out).execute();
        assertEquals(NetworkDataError.PARSE_ERROR, out.await().error);
    }

    @Test
    public void requestsStillGoThroughAfterMoreErrorAnswersThanThePoolHoldsConnections() throws Exception {
        server.status = 404;
        server.body = "no such service";
        // Six 404 answers in a row, more than the test name says the pool holds. A successful
        // follow afterwards shows that error answers do not leave connections taken.
        for (int i = 0; i < 6; i++) {
            assertEquals(404, follow().errorCode);
        }
        server.status = 200;
        server.body = "<response success=\"true\"></response>";
        assertNull(follow().error);
    }

    @Test
    public void requestsStillGoThroughAfterMoreCallsCancelledInFlightThanThePoolHoldsConnections() throws Exception {
        server.body = "<response success=\"true\"></response>";
        for (int i = 1; i <= 6; i++) {
            new AbstractNetworkDataTask<Void, Void>(new ServiceFixture.Outcome<Void>()) {
                protected HttpUriRequest getRequest() { return new HttpGet(server.url("/cancelled")); }
                // cancelled while its call is on its way
                protected void onBeforeNetworkRequest() { cancel(); }
                protected Void inflateData(InputStream stream) { return null; }
                protected void onHandleData(NetworkDataHandler<Void> handler, Void data, String eTag) { }
            }.execute();
            // Waits, for up to 5 s per call, until the server has counted i requests, so each
            // cancelled call has really reached the server before the next one starts.
            for (int w = 0; w < 500 && server.requests < i; w++) {
                Thread.sleep(10);
            }
        }
        assertNull(follow().error);
    }

    @Test
    public void aRefusedTokenIsVerifiedAgainOnceThenReportedAsAnAuthError() throws Exception {
        // Code 1008 triggers exactly one re-verification of the token. When that fails too, the
        // task reports AUTH_ERROR carrying the service's code.
        server.body = "<response success=\"false\"><error code=\"1008\">token expired</error></response>";
        ServiceFixture.Outcome<Void> refused = follow();
        assertEquals(NetworkDataError.AUTH_ERROR, refused.error);
        assertEquals(1008, refused.errorCode);
        // the request, the xAuth login again, and the request once more
        assertEquals(3, server.requests);
    }

    @Test
    public void noAnswerIsANetworkError() throws Exception {
        server.stop();
        ServiceFixture.Outcome<Void> none = follow();
        // With nothing listening there is no HTTP status, so the code is 0.
        assertEquals(NetworkDataError.IO_ERROR, none.error);
        assertEquals(0, none.errorCode);

        TwApi ada = ServiceFixture.session("u-ada");
        CommentPlayHistoryTask comment = new CommentPlayHistoryTask(ada, new CommentPlayHistoryRequest(ada, "101", false, false, "hi"));
        comment.execute();
        // CommentPlayHistoryTask signals failure as -1, where a success elsewhere returns 0.
        assertEquals(Integer.valueOf(-1), comment.get(5, TimeUnit.SECONDS));
        server = new LocalHttpServer();
    }

    @Test
    public void aRequestPushedOutOfAFullQueueIsToldItWasRejected() throws Exception {
        // a service that takes connections but does not answer keeps every request waiting
        ServerSocket silent = new ServerSocket(0, 256, InetAddress.getByName("127.0.0.1"));
        System.setProperty(ServiceHost.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
        ServiceFixture.pointUrls();
        TwApi bo = ServiceFixture.session("u-bo");
        List<AbstractNetworkDataTask<?, ?>> tasks = new ArrayList<AbstractNetworkDataTask<?, ?>>();
        List<ServiceFixture.Outcome<Void>> outcomes = new ArrayList<ServiceFixture.Outcome<Void>>();
        try {
            // more requests than the 128 workers and 64 queued places hold
            for (int i = 0; i < 200; i++) {
                ServiceFixture.Outcome<Void> out = new ServiceFixture.Outcome<Void>();
                tasks.add(new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-cy", bo, out).execute());
                outcomes.add(out);
            }
            boolean told = false;
            // Polls for up to 2 s, idling the main looper each round, until some finished outcome
            // carries REJECTED.
            for (int i = 0; i < 200 && !told; i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                for (ServiceFixture.Outcome<Void> out : outcomes) {
                    told |= out.done && out.error == NetworkDataError.REJECTED;
                }
            }
            assertTrue("no request was told it was rejected", told);
        } finally {
            // In finally, every task is cancelled whether or not the assert passed, and only then
            // is the socket closed.
            for (AbstractNetworkDataTask<?, ?> task : tasks) {
                task.cancel();
            }
            silent.close();
        }
    }
}
