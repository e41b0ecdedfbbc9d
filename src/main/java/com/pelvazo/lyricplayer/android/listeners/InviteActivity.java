/*
 * Friend-finding screen. It inflates the invite layout, titles itself with the add-friends string
 * for both short and long titles, and shows the friend finder UI once the activity is created. It
 * reports the FRIEND_FINDER analytics screen and hides the refresh menu item.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

/**
 * Screen for finding and adding friends.
 *
 */
public class InviteActivity extends AbsInviteLoginStaff {

    @Override
    public String getFragmentTitle(boolean isShortTitle) {
        return getString(R.string.add_friends);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_activity, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showFriendFinderUi();
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.FRIEND_FINDER;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // The menu may not contain a refresh item, so a missing one is left alone.
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if(refreshItem != null) {
            refreshItem.setVisible(false);
        }
    }    
}
