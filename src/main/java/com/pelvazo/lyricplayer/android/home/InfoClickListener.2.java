/*
 * Turns a click on a dashboard info cell into navigation. onClick matches the view id, then either
 * builds a destination fragment, optionally preselects a pager page by class name, and hands it to
 * the host activity's fragment navigator, or acts directly by opening now playing or the sign-in
 * screen. Rows tied to the user's account check helper.info.isLoggedIn() first and return with
 * only a log line when the state doesn't fit. All state read here comes from the shared
 * DashboardHelper: its activity, its DashboardInfo counts and its host callbacks.
 */
package com.pelvazo.lyricplayer.android.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.MusesActivity;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;
import com.pelvazo.lyricplayer.android.radio.shoutcast.FavoritesListActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;

/** 
 * listen for clicks on the info sections of the Dashboard
 *
 */
final class InfoClickListener implements View.OnClickListener {
	
	/**
	 * Shared dashboard state; every branch reads login, news and radio counts from helper.info and
	 * reaches the activity's controllers through helper.activity.
	 */
	final DashboardHelper helper;
	
	InfoClickListener(DashboardHelper helper_) {
        this.helper = helper_;
    }

	@Override
	public final void onClick(View v) {
        final int id = v.getId();
        Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id));
        
        // f is the only thing shown at the end; frag and pagerFrag are typed aliases of it so
        // selectPage can be called before the fragment is shown. Branches that act directly (now
        // playing, sign-in) leave f null, which skips the final showFragment.
        Fragment f = null;
        ViewPagerFragmentMyMusic frag = null;
        ViewPagerFragmentProfile pagerFrag = null;        
        if (id == R.id.dashboard2_info_songs) {
            frag = new ViewPagerFragmentMyMusic();
            f = frag;
            // The page is picked by the canonical class name of the list class, so the pager opens
            // on songs rather than on its default page.
            frag.selectPage(SongsListActivity.class.getCanonicalName(), null);
        } else if (id == R.id.dashboard2_info_albums) {
            frag = new ViewPagerFragmentMyMusic();
            f = frag;
            frag.selectPage(AlbumsListActivity.class.getCanonicalName(), null);
        } else if (id == R.id.dashboard2_info_artists) {
            frag = new ViewPagerFragmentMyMusic();
            f = frag;
            frag.selectPage(ArtistsListActivity.class.getCanonicalName(), null);
        } else if ((id == R.id.dashboard2_info_nowplaying) || (id == R.id.dashboard2_info_nowplaying_radio)) {
            // Both now-playing cells, local and radio, open the same now-playing view and never
            // push a fragment.
            helper.activity.getNowPlayingController().showNowPlaying();
        } else if (id == R.id.dashboard2_info_row_library) {
            frag = new ViewPagerFragmentMyMusic();
            f = frag;
            // The whole library row lands on the artists page, the same target as the artists
            // cell.
            frag.selectPage(ArtistsListActivity.class.getCanonicalName(), null);
        
        // Shares row
        } else if (id == R.id.dashboard2_info_shares) {
            // Account cells do nothing while signed out: the early return skips navigation
            // entirely.
            if (!helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - shares - not logged in");
                return;
            }
            f = new ViewPagerFragmentProfile();
        } else if (id == R.id.dashboard2_info_fans) {
            if (!helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - fans - not logged in");
                return;
            }
            f = new FansActivity();
        } else if (id == R.id.dashboard2_info_muses) {
            if (!helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - muses - not logged in");
                return;
            }
            f = new MusesActivity();
            
        // News row
        } else if (id == R.id.dashboard2_info_news) {
            if (!helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - news - not logged in");
                return;
            }
            pagerFrag = new ViewPagerFragmentProfile();
            f = pagerFrag;
            pagerFrag.selectPage(NewsActivity.class.getCanonicalName(), null);
            
        // Profile row
        } else if (id == R.id.dashboard2_info_signin) {
            // Inverse check: sign-in only opens while signed out, and a tap while signed in is
            // ignored.
            if (helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - signin - logged in");
                return;
            }
            helper.activity.getSignInHandler().showSignIn(helper.callbacks.createSignInFragment());
        } else if (id == R.id.dashboard2_info_row_profile) {
            // Unlike the other account cells, the whole profile row sends a signed-out user to the
            // sign-in screen instead of ignoring the tap.
            if (!helper.info.isLoggedIn()) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - not logged in");
                helper.activity.getSignInHandler().showSignIn(helper.callbacks.createSignInFragment());
                return;
            }
            pagerFrag = new ViewPagerFragmentProfile();
            f = pagerFrag;
            // go directly to the news page if we have news
            if (helper.info.hasNewsInfo() && (helper.info.newsCount > 0)) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - logged in - has news");
                pagerFrag.selectPage(NewsActivity.class.getCanonicalName(), null);
            } else {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - logged in - no news");
            }
            
        // Radio row
        } else if (id == R.id.dashboard2_info_radiofavorites) {
            // With radio info loaded and, say, 2 favorites, the favorites list opens; with 0
            // favorites or no radio info yet, the tap falls back to the main ShoutCast screen.
            if (helper.info.hasRadioInfo() && (helper.info.radioFavoriteCount > 0)) {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - favorite radios - has them");
                f = new FavoritesListActivity();
            } else {
                Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - favorite radios - nothing");
                f = new ShoutCastMainActivity();
            }
        } else if (id == R.id.dashboard2_info_row_radio) {
            
            f = new ShoutCastMainActivity();
            
        // default handler
        } else {
            // Any other id is logged in hex and ignored.
            Log.d("DashboardHelper::mInfoClickListener::onClick: unhandled id=" + Integer.toHexString(id));
            return;
        }
        
        // if we have some fragment to switch to
        if (f != null)
            helper.activity.getFragmentNavigator().showFragment(f);
        
    }
}
