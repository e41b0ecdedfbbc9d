/*
 * Menu of music map locations: the first entry is near you, and each later entry is a city whose
 * coordinates sit one row earlier in LOCATION_CORDINTATES. Tapping an entry opens the map activity
 * through an explicit intent that carries the coordinates and the entry's bare title, provided the
 * app config supports maps.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.activity.MenuActivity;

public class MusicMapListActivity extends MenuActivity {

    /**
     * Latitude and longitude strings; row i belongs to menu position i + 1, so the seven rows must
     * stay in the same order as the seven city titles.
     */
    private static final String[][] LOCATION_CORDINTATES = {
        {"34.020795", "-118.232117"}, 
        {"25.091075", "121.559834"}, {"40.716480", "-73.975680"},
        {"48.851690", "2.348720"},
        {"55.729820", "37.623150"}, {"39.888665", "116.356201"},
        {"19.4342", "-99.1386"}
    };

    private String[] mTitles = null;

    @Override
    protected String[] getMenuItems() {

        // Titles are built once and kept, because onListItemClick reads captions from mTitles and
        // so depends on getMenuItems having run first.
        if (mTitles == null) {
            mTitles = new String[] {
                                    getString(R.string.playing_near_you),
                                    getString(R.string.playing_in_usa_los_angeles),
                                    getString(R.string.playing_in_taiwan_taipei_city),
                                    getString(R.string.playing_in_usa_new_york_city),
                                    getString(R.string.playing_in_france_paris),
                                    getString(R.string.playing_in_russia_moscow),
                                    getString(R.string.playing_in_china_beijing),
                                    getString(R.string.playing_in_mexico_mexico_city) };
        }
        // Only the displayed labels get the playing_in prefix and a space; mTitles keeps the bare
        // titles that are used as map captions.
        String playing = getString(R.string.playing_in);
        String[] result = new String[mTitles.length];
        result[0] = mTitles[0];
        for (int cnt1 = 1; cnt1 < mTitles.length; cnt1++) {
            result[cnt1] = playing + " " + mTitles[cnt1];
        }
        return result;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.music_maps);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position 0 opens the map without coordinates; position 1 reads row 0, 34.020795 and
        // -118.232117, with the title at index 1.
        if (position == 0) {
            openMap(null, null, mTitles[position]);
        } else {
            String[] cords = LOCATION_CORDINTATES[position - 1];
            openMap(cords[0], cords[1], mTitles[position]);
        }
    }

    /**
     * Does nothing when maps are unsupported. Coordinates go as String extras and may be null, and
     * the component name makes the intent explicit.
     */
    private void openMap(String lat, String lon, String caption) {
        if (AbsAppConfigSettings.getInstance().supportsMaps()) {
            ComponentName component = new ComponentName(getPackageName(), MapsIntents.MUSIC_MAPS_CLASS);
            Intent mapIntent = new Intent();
            mapIntent.setAction(MapsIntents.MUSIC_MAPS_ACTION);
            mapIntent.addCategory(MapsIntents.MUSIC_MAPS_CATEGORY);
            mapIntent.setComponent(component);
            mapIntent.putExtra(MapsIntents.LATITUDE, lat);
            mapIntent.putExtra(MapsIntents.LONGITUDE, lon);
            mapIntent.putExtra(MapsIntents.TITLE, caption);
            startActivity(mapIntent);
        }
    }
}
