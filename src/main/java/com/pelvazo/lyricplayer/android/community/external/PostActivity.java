/*
 * An activity on MainTabbedActivity's screen setup, with the side navigator and home-as-up arrow
 * both turned off.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

public class PostActivity extends MainTabbedActivity {

	@Override
    protected boolean isSideNavigatorEnabled() {
		return false;
	}

	@Override
	protected boolean hasActionBarHomeAsUp() {
		return false;
	}

}
