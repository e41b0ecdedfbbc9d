/*
 * Sectioned adapter for the profile list that holds its owning activity and reports every position
 * as disabled, so the list treats no row as selectable.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.lyricplayer.android.adapters.SectionedAdapter;

/**
 * The adapter that provides data for our list
 *
 */

final class ProfileListAdapter extends SectionedAdapter {

	ProfileListAdapter(UserProfileActivity parentActivity) {
		super();
        this.activity = parentActivity;
	}
	
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    final UserProfileActivity activity;

}
