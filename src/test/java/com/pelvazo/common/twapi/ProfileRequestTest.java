/*
 * Builds a profile view by first making u-cy follow u-bo, then fetching u-bo's profile through
 * UserProfileInfoTask. The checks combine that new follow with u-bo's seeded data: top songs, play
 * counts, shares and status.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.task.FollowUnfollowTask;
import com.pelvazo.common.twapi.task.UserProfileInfoTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's profile against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRequestTest {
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
    public void aProfileShowsItsFansPlaysAndShares() throws Exception {
        TwApi cy = ServiceFixture.session("u-cy");
        ServiceFixture.Outcome<Void> follow = new ServiceFixture.Outcome<Void>();
        // The follow must succeed first, because the fan count asserted below includes it.
        new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, "u-bo", cy, follow).execute();
        assertNull(follow.await().error);

        ServiceFixture.Outcome<ListenerProfileInfo> profile = new ServiceFixture.Outcome<ListenerProfileInfo>();
        new UserProfileInfoTask(profile, cy, new UserId("u-bo", "bo")).execute();
        ListenerProfileInfo bo = profile.await().data;
        // Two fans means u-bo already had one in the seed data before u-cy's follow added the
        // second.
        assertEquals(2, bo.getFansCount());
        assertTrue(bo.isMuse());
        // The top song, its 5 plays and the share with history id 101 all come from the seed data.
        assertEquals("Port Of Call", bo.getTopSongs().get(0).title);
        assertEquals(5, bo.getTopSongs().get(0).playsCount);
        assertEquals("101", bo.getShares().get(0).getHistoryId());
    }
}
