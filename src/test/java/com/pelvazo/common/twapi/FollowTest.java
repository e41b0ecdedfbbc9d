/*
 * Checks following through FollowUnfollowTask against the fixture's service, first for a known
 * user and then for an unknown uuid. Results are read back by querying the service's userProfile
 * directly.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.task.FollowUnfollowTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private ServiceFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServiceFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void followingAUserMakesTheViewerOneOfItsFans() throws Exception {
        ServiceFixture.Outcome<Void> out = new ServiceFixture.Outcome<Void>();
        new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-cy", ServiceFixture.session("u-bo"), out).execute();
        assertNull(out.await().error);
        // u-cy starts this test with no fans, so after the follow its profile must show exactly
        // one.
        assertEquals(true, fixture.service.answer("userProfile", java.util.Collections.singletonMap("profileUuid", "u-cy"))
                .contains("<fans>1</fans>"));

        ServiceFixture.Outcome<Void> unknown = new ServiceFixture.Outcome<Void>();
        new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-nobody", ServiceFixture.session("u-bo"), unknown).execute();
        // An unknown target uuid is reported as API_ERROR with the service's code 1001.
        assertEquals(NetworkDataError.API_ERROR, unknown.await().error);
        assertEquals(1001, unknown.errorCode);
    }
}
