/*
 * Builds a bare activity whose only view is the ad container, hidden at first, and sets a SIM
 * operator name on the telephony shadow. It then initialises the banner agent and the app
 * configuration, in that order, before any banner call. One test checks that the home-screen setup
 * shows the container with a single banner view inside, and that a later setup for another screen
 * adds no second one. The other checks that an ad-free flag in the preferences keeps the container
 * hidden.
 */
package com.pelvazo.lyricplayer.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The banner agent puts its banner in a screen's ad container, unless the user is ad-free. */
@RunWith(RobolectricTestRunner.class)
public class MobclixAgentTest {

    private static Activity screenWithAdContainer() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        container.setId(R.id.ad_view_container);
        container.setVisibility(View.GONE);
        screen.setContentView(container);
        Shadows.shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperatorName("Carrier");
        MobclixAgent.initialize(screen);
        AbsAppConfigSettings.setupConfiguration(screen);
        return screen;
    }

    @Test
    public void homeScreenGetsABannerInItsAdContainer() {
        Activity screen = screenWithAdContainer();
        MobclixAgent.setupAdViewHome(screen, true);

        FrameLayout container = (FrameLayout) screen.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof MobclixMMABannerXLAdView);
        // The banner takes the ad_view id, so a lookup by that id finds the added view.
        assertEquals(R.id.ad_view, container.getChildAt(0).getId());

        MobclixAgent.setupAdViewOther(screen, false);
        // Calling the other-screen setup on the same screen leaves the child count at one.
        assertEquals("one banner a screen", 1, container.getChildCount());
    }

    @Test
    public void adFreeUserSeesNoAdContainer() {
        Activity screen = screenWithAdContainer();
        screen.getSharedPreferences("PelvaZoPrefsFile", Activity.MODE_PRIVATE).edit()
                .putBoolean("user_ad_free", true).commit();
        // The container is made visible first, so the GONE checked below must come from the setup
        // call and not from the starting layout.
        screen.findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        MobclixAgent.setupAdViewHome(screen, true);
        assertEquals(View.GONE, screen.findViewById(R.id.ad_view_container).getVisibility());
    }
}
