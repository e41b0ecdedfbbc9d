/*
 * Checks that the top 50 chart, started as a child of a tab host, sets the host's title from the
 * chosen country. The seeded LyricServiceStandIn is started and UrlServiceApi is pointed at it.
 * The host's current tab action is set to the chart's tag with a country bundle before the child
 * activity is built from that tag's intent. The child's parent is set before setup, so the title
 * it sets lands on the host.
 */
package com.pelvazo.lyricplayer.android.listeners.top50;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.tabs.TabHistoryAction;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.common.activity.CommentListActivityTest;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The top 50 chart, switched to inside a tab host under its tag as the legacy host does. */
@RunWith(RobolectricTestRunner.class)
public class Top50ListActivityTest {

    @Test
    public void aCountrysChartGivesTheTabTheCountrysName() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(UrlServiceApi.class);
        try {
            // Borrows the tab host activity defined in CommentListActivityTest.
            CommentListActivityTest.TabHost host = Robolectric.buildActivity(CommentListActivityTest.TabHost.class).setup().get();
            // The SIM operator name is set to an empty string before the chart starts.
            Shadows.shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
            host.registerActivity("listeners_top50", new Intent(host, Top50ListActivity.class));
            LocationInfo london = new LocationInfo();
            london.setCity("London");
            london.setCountryCode("GB");
            Bundle args = new Bundle();
            // Mode 1 with a LocationInfo under "param" selects the chart for that location.
            args.putInt("mode", 1);
            args.putParcelable("param", london);
            // What showForCountry's switch does: the tag's entry with its bundle becomes current.
            ReflectionHelpers.setField(host, "mCurActivityAction", new TabHistoryAction("listeners_top50", args));
            ActivityController<Top50ListActivity> child = Robolectric.buildActivity(Top50ListActivity.class,
                    host.getTagIntent("listeners_top50"));
            // The parent must be set before setup, since the title change made while starting goes
            // to the parent.
            Shadows.shadowOf(child.get()).setParent(host);
            child.setup();
            // The title joins the city with the country code.
            assertEquals("London, GB", host.getTitle().toString());
        } finally {
            // Stops the service and restores the ServiceHost property and UrlServiceApi even if an
            // assertion fails.
            service.stop();
            System.clearProperty(ServiceHost.PROPERTY);
            ServiceHost.pointAt(UrlServiceApi.class);
        }
    }
}
