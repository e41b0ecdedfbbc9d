/*
 * Checks how ShoutCastData keeps stations: there are no favourites (null) before anything is
 * stored, a station added twice with the same URL is kept once, and removing a favourite by name
 * leaves the recent list as it was.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvazo.common.model.ShoutCastStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stations store behind the radio favourites, the recent list and the live folder. */
@RunWith(RobolectricTestRunner.class)
public class ShoutCastDataTest {

    /**
     * Builds a station with only name, tune_url and bitrate set.
     */
    private static ShoutCastStation station(String name, String url) {
        ShoutCastStation s = new ShoutCastStation();
        s.name = name;
        s.tune_url = url;
        s.bitrate = "128";
        return s;
    }

    @Test
    public void stationsAreKeptOncePerUrlAndAFalseFlagClearsNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertNull(ShoutCastData.getFavorites(ctx));

        // The same URL is added first with the first flag true, then with it false and the second
        // true; Jazz is still a favourite afterwards, so a false flag removes nothing, and recent
        // ends with Jazz and Rock.
        ShoutCastData.addStation(ctx, station("Jazz", "http://127.0.0.1/jazz"), true, false);
        ShoutCastData.addStation(ctx, station("Jazz", "http://127.0.0.1/jazz"), false, true);
        ShoutCastData.addStation(ctx, station("Rock", "http://127.0.0.1/rock"), false, true);

        assertEquals(1, ShoutCastData.getFavorites(ctx).size());
        assertTrue(ShoutCastData.isFavorite(ctx, "Jazz"));
        assertEquals(2, ShoutCastData.getRecent(ctx).size());

        ShoutCastData.removeFromFavorites(ctx, "Jazz");
        assertFalse(ShoutCastData.isFavorite(ctx, "Jazz"));
        assertEquals(2, ShoutCastData.getRecent(ctx).size());
    }
}
