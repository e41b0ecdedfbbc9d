/*
 * Checks sign-in, sign-up and the account login request against the local service that
 * ServiceFixture starts before each test and stops after it. Each test drives the app's own tasks.
 * A ServiceFixture.Outcome collects the result, and await() idles the main looper until the task
 * reports completion. Only then does the test assert. The request-shape tests read the sent
 * request back through getRequest() after the task has finished.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.model.TnwkKeyValueMap;
import com.pelvazo.common.twapi.task.AccountTask;
import com.pelvazo.common.twapi.task.AddEditUserTask;

import java.util.Collections;
import java.util.Locale;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and sign-up against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    /**
     * Besides starting and stopping the service, the fixture's service field lets a test query the
     * service directly, bypassing the app's tasks.
     */
    private ServiceFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServiceFixture();
    }

    @After
    public void tearDown() {
        // stop() clears the host property and repoints the app's URLs, so later tests do not keep
        // the address of a service that is gone.
        fixture.stop();
    }

    @Test
    public void signInWithThePasswordVerifiesTheUserAndAWrongOneIsRefused() throws Exception {
        // signIn runs the app's sign-in flow and fails the test if it has not finished after 500
        // polls of 10 ms. The user ada, her password and her uuid u-ada come from the service's
        // seed data.
        TwApi session = ServiceFixture.signIn("ada@example.test", "lovelace1");
        assertEquals(PelvaZoUser.STATUS_VERIFIED, session.getUser().getVerificationStatus());
        assertEquals("u-ada", session.getUserUuid());

        // A wrong password does not throw; the returned session's user simply carries
        // STATUS_INVALID_CREDENTIALS.
        assertEquals(PelvaZoUser.STATUS_INVALID_CREDENTIALS,
                ServiceFixture.signIn("ada@example.test", "not-her-password").getUser().getVerificationStatus());
    }

    @Test
    public void aTemporaryIdArrivingAfterSignInKeepsAUserWhoStillNeedsInfoSignedIn() throws Exception {
        // session("u-ada") starts as a verified permanent user; the test forces NEEDS_INFO and
        // then delivers a temporary id, expecting both the status and the permanent uuid to stay
        // as they were.
        TwApi session = ServiceFixture.session("u-ada");
        session.getUser().setVerificationStatus(PelvaZoUser.STATUS_NEEDS_INFO);
        session.onReceivedTempUuid("late-temp");
        assertEquals(PelvaZoUser.STATUS_NEEDS_INFO, session.getUser().getVerificationStatus());
        assertEquals("u-ada", session.getUuid());
    }

    @Test
    public void signUpCreatesTheUserOnceAndItCanSignIn() throws Exception {
        ServiceFixture.Outcome<AddEditUserResult> created = new ServiceFixture.Outcome<AddEditUserResult>();
        // session(null) is a temporary session. The address is given in mixed case, and the later
        // sign-in uses lower case, so the address has to match without regard to case.
        new AddEditUserTask(created, ServiceFixture.session(null)).executeCreateUser("Dee@Example.test", "deepass4");
        assertNull(created.await().error);
        assertTrue(created.data.getUuid().startsWith("u-"));
        assertEquals(created.data.getUuid(), ServiceFixture.signIn("dee@example.test", "deepass4").getUserUuid());

        ServiceFixture.Outcome<AddEditUserResult> again = new ServiceFixture.Outcome<AddEditUserResult>();
        new AddEditUserTask(again, ServiceFixture.session(null)).executeCreateUser("dee@example.test", "other5pass");
        // The second sign-up differs from the first only in letter case and password, and the
        // service refuses it with code 1010, so duplicates are detected case-insensitively.
        assertEquals(NetworkDataError.API_ERROR, again.await().error);
        assertEquals(1010, again.errorCode);
    }

    @Test
    public void signUpSendsThePasswordInTheBodyAndNotInTheUrl() throws Exception {
        ServiceFixture.Outcome<AddEditUserResult> created = new ServiceFixture.Outcome<AddEditUserResult>();
        AddEditUserTask task = new AddEditUserTask(created, ServiceFixture.session(null));
        task.executeCreateUser("fay@example.test", "faypass6");
        assertNull(created.await().error);
        // The request is read back only after the task has finished, so it is the one that was
        // actually sent.
        HttpUriRequest request = task.getRequest();
        assertFalse(request.getURI().toString(), request.getURI().toString().contains("faypass6"));
        // The cast requires a request with a body; EntityUtils.toString reads the form body, where
        // the password must appear as pass=faypass6.
        assertTrue(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()).contains("pass=faypass6"));
    }

    @Test
    public void accountLoginSendsThePasswordInTheBodyAndNotInTheUrl() throws Exception {
        ServiceFixture.Outcome<TnwkKeyValueMap> answered = new ServiceFixture.Outcome<TnwkKeyValueMap>();
        AccountTask task = new AccountTask(answered, ServiceFixture.session(null));
        task.login("gus@example.test", "guspass8");
        // The answer itself is not checked; waiting only ensures the request has been built and
        // sent before it is inspected.
        answered.await();
        HttpUriRequest request = task.getRequest();
        assertFalse(request.getURI().toString(), request.getURI().toString().contains("guspass8"));
        assertTrue(EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()).contains("pass=guspass8"));
    }

    @Test
    public void signUpOnATurkishDeviceSendsTheAddressWithAPlainI() throws Exception {
        // The device locale is saved and restored in finally, so no later test runs under Turkish
        // rules. Under tr-TR, String.toLowerCase() without an explicit locale turns "I" into a
        // dotless ı, so "IVY" would not become the handle "ivy".
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ServiceFixture.Outcome<AddEditUserResult> created = new ServiceFixture.Outcome<AddEditUserResult>();
            new AddEditUserTask(created, ServiceFixture.session(null)).executeCreateUser("IVY@Example.test", "ivypass7");
            assertNull(created.await().error);
            // The stand-in names the account after the part of the address before the @.
            String account = fixture.service.answer("getUserData", Collections.singletonMap("idList", created.data.getUuid()));
            assertTrue(account, account.contains("<handle>ivy</handle>"));
        } finally {
            Locale.setDefault(device);
        }
    }
}
