/*
 * Concrete albums screen that adds a popup menu with a single shuffle item and picks the analytics
 * screen by whether an artist is set.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Bundle;

import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.IFragmentMenuListener;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class AlbumsListActivity extends AbsAlbumsListActivity implements IFragmentMenuListener {
    
    /**
     * Id of the only popup item, matched again in onMenuItemSelected.
     */
    private static final int MENU_ITEM_SHUFFLE_ALL_SONGS = 0x2;

    /**
     * Builds the arguments under the same keys that parseBundle reads.
     */
    public void setArguments(final int artistId, final String artist) {
        Bundle args = new Bundle();
        args.putInt(KEY_ARTIST_ID, artistId);
        args.putString(KEY_ARTIST, artist);
        setArguments(args);
    }

    @Override
    public ArrayList<PopupMenuItem> createMenuItems() {
        
        ArrayList<PopupMenuItem> items = null;
        
        // With no adapter or no rows, items stays null and no popup items are offered.
        if ( getListAdapter() == null || getListAdapter().getCount() <= 0 ){
            
        } else {
            items = new ArrayList<PopupMenuItem>();

            if ( getArtist() != null ){
                items.add(new PopupMenuItem(MENU_ITEM_SHUFFLE_ALL_SONGS, R.string.shuffle_all_songs, R.drawable.menu_shuffle_all));
            } else {
                items.add(new PopupMenuItem(MENU_ITEM_SHUFFLE_ALL_SONGS, R.string.shuffle_all_songs, R.drawable.menu_shuffle_all));
            }
        }
        return items;
    }

    @Override
    public boolean onMenuItemSelected(long itemId) {
        boolean res = true;
        
        switch ((int) itemId) {
            case MENU_ITEM_SHUFFLE_ALL_SONGS:
                
                // Album 0 and playlist 0 shuffle everything by the artist; an artist id of 0
                // applies no artist scope.
                startPlayingMusic(getArtistId(), 0, 0, true);
                break;
    
            // Any other id is reported as not handled.
            default:
                res = false;
        }
        return res;
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        // A null artist means the general albums list; a named artist means that artist's albums.
        return getArtist()==null  ? PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_ALBUMS : PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_ARTISTS_ALBUMS;
    }
}
