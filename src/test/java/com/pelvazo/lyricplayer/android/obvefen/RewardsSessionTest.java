/*
 * Checks through LauncherFixture that the rewards session is online once the launcher is up with
 * no unclaimed achievements. It must stop after rewards participation is switched off in the
 * preferences. Each test builds a new fixture in @Before and stops it in @After, so session state
 * does not carry from one test to the next.
 */
package com.pelvazo.lyricplayer.android.obvefen;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvefen.api.ObveFen;
import com.pelvazo.lyricplayer.android.profile.LauncherFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The achievements session of the launcher over the rewards stand-in: it runs while the user takes part, and stops when they leave. */
@RunWith(RobolectricTestRunner.class)
public class RewardsSessionTest {

    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void theSessionStartsWithTheAppAndStopsWhenTheUserLeavesRewards() throws Exception {
        assertTrue(app.activity.getSessionManager() instanceof SessionMTW);
        assertEquals(ObveFen.State.STARTED_ONLINE, ObveFen.getInstance().getSessionState());
        assertEquals(0, app.activity.getObveFen().getUnclaimedAchievementCount());

        // settle gives the preference change time to reach the session before its state is read.
        app.activity.getPreferences().setRewardsParticipation(false);
        settle();
        assertEquals(ObveFen.State.STOPPED, ObveFen.getInstance().getSessionState());
    }
}
