/*
 * Defines the profile screen as a pager fragment holding three pages (user profile, news,
 * invites), titled with the my_profile string and adding its own options menu on top of the
 * inherited one.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.lyricplayer.android.listeners.InviteActivity;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerState;
import com.pelvazo.lyricplayer.library.R;

public class ViewPagerFragmentProfile extends ViewPagerFragment implements GoUpMarker {

    public ViewPagerFragmentProfile() {
        super();
    }

    public String getFragmentTitle(boolean isSingleFragment) {
        return getContext().getString(R.string.my_profile);
    }

    /**
     * Pages are identified by canonical class name and appear in the order they are added here, so
     * reordering these calls reorders the pages.
     */
    protected ViewPagerState getPages() {
        ViewPagerState pages = new ViewPagerState();
        pages.addPage(UserProfileActivity.class.getCanonicalName());
        pages.addPage(NewsActivity.class.getCanonicalName());
        pages.addPage(InviteActivity.class.getCanonicalName());

        return pages;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after the superclass call, so these two items end up visible whatever the
        // superclass set.
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_settings);
        item.setVisible(true);

        item = menu.findItem(R.id.menu_now_playing);
        item.setVisible(true);
    }

	/**
	 * Answers true unconditionally to the GoUpMarker check.
	 */
	@Override
	public boolean goUpToMe() {
		return true;
	}

}
