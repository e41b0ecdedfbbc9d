/*
 * Stores one favourite station through ShoutCastData, then reads the live-folder URIs through the
 * app's ContentResolver. It checks the folder's MIME type, the favourite's name and description
 * columns, an empty recent folder and a null type for an unknown path.
 */
package com.pelvazo.lyricplayer.android.livefolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.LiveFolders;

import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen live folders, read through the provider's manifest authority. */
@RunWith(RobolectricTestRunner.class)
public class PelvaZoProviderTest {

    @Test
    public void favouriteStationsFolderListsTheStoredFavourites() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShoutCastStation station = new ShoutCastStation();
        station.name = "Jazz Radio";
        station.tune_url = "http://127.0.0.1/jazz";
        station.bitrate = "128";
        // Adds the station with the flags true, false; after this call the favourites folder holds
        // it and the recent folder does not.
        ShoutCastData.addStation(ctx, station, true, false);

        ContentResolver resolver = ctx.getContentResolver();
        Uri favourites = Uri.parse("content://pelvazo/live_folders/shoutcast/favorites");
        // Known folder URIs report this directory MIME type.
        assertEquals("vnd.android.cursor.dir/vnd.pelvazo.live_folder.provider", resolver.getType(favourites));
        Cursor c = resolver.query(favourites, null, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Jazz Radio", c.getString(c.getColumnIndex(LiveFolders.NAME)));
        // The description is the bitrate followed by " kbps": "128" becomes "128 kbps".
        assertEquals("128 kbps", c.getString(c.getColumnIndex(LiveFolders.DESCRIPTION)));
        c.close();

        // the recent folder holds only stations that were listened to
        Cursor recent = resolver.query(Uri.parse("content://pelvazo/live_folders/shoutcast/recent"), null, null, null, null);
        assertEquals(0, recent.getCount());
        recent.close();
        // An unrecognised path under the authority has no type.
        assertNull(resolver.getType(Uri.parse("content://pelvazo/live_folders/unknown")));
    }
}
