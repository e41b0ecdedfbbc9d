/*
 * Routes clicks on the dashboard info panels by view id. Most branches build the next page, often
 * a pager preset to a sub-page through selectPage, and one navigator.show call at the end opens
 * it. The now-playing and sign-in branches launch directly and leave next null. Social rows check
 * fragment.info.isLoggedIn() first and only log when the login state does not fit.
 * Built on the shared DashboardHelper instead, it turns a click on a dashboard info cell into
 * navigation through the helper's activity, with the login, news and radio counts of helper.info.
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

final class InfoClickListener implements View.OnClickListener {

    /**
     * The owning dashboard fragment, read for its info, mainActivity and navigator.
     */
    final DashboardFragment fragment;

	/**
	 * Shared dashboard state; every branch reads login, news and radio counts from helper.info and
	 * reaches the activity's controllers through helper.activity.
	 */
	final DashboardHelper helper;

    InfoClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
        this.helper = null;
    }

	InfoClickListener(DashboardHelper helper_) {
        this.fragment = null;
        this.helper = helper_;
    }

    @Override
    public final void onClick(View v) {
        if (helper != null) {
            onHelperClick(v);
            return;
        }
        int id = v.getId();
        Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id));

        Fragment next = null;
        // The songs, albums and artists buttons all open the music library pager and differ only
        // in the preselected list.
        if (id == R.id.dashboard2_info_songs_btn) {
            next = new ViewPagerFragmentMyMusic();
            ((ViewPagerFragmentMyMusic) next).selectPage(SongsListActivity.class.getCanonicalName(), null);
            
        } else if (id == R.id.dashboard2_info_albums_btn) {
            next = new ViewPagerFragmentMyMusic();
            ((ViewPagerFragmentMyMusic) next).selectPage(AlbumsListActivity.class.getCanonicalName(), null);
            
        } else if (id == R.id.dashboard2_info_artists_btn) {
            next = new ViewPagerFragmentMyMusic();
            ((ViewPagerFragmentMyMusic) next).selectPage(ArtistsListActivity.class.getCanonicalName(), null);
            
        } else if (id == R.id.dashboard2_info_nowplaying) {
            // Launches now playing directly; next stays null, so no navigation follows.
            fragment.mainActivity.getNowPlayingLauncher().launch();
            
        } else if (id == R.id.dashboard2_info_row_library) {
            // The whole library row opens the same artists list as the artists button.
            next = new ViewPagerFragmentMyMusic();
            ((ViewPagerFragmentMyMusic) next).selectPage(ArtistsListActivity.class.getCanonicalName(), null);
            
        } else if (id == R.id.dashboard2_info_shares_btn) {
            // Shares, fans, muses and news need a logged-in user; when logged out, the click is
            // logged and dropped without offering sign-in.
            if (!fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - shares - not logged in");
                return;
            }
            next = new ViewPagerFragmentProfile();
            
        } else if (id == R.id.dashboard2_info_fans_btn) {
            if (!fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - fans - not logged in");
                return;
            }
            next = new FansActivity();
            
        } else if (id == R.id.dashboard2_info_muses_btn) {
            if (!fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - muses - not logged in");
                return;
            }
            next = new MusesActivity();
            
        } else if (id == R.id.dashboard2_info_news) {
            if (!fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - news - not logged in");
                return;
            }
            next = new ViewPagerFragmentProfile();
            ((ViewPagerFragmentProfile) next).selectPage(NewsActivity.class.getCanonicalName(), null);
            
        } else if (id == R.id.dashboard2_info_signin_btn) {
            // Sign-in is offered only while logged out; a click while logged in is ignored.
            if (fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - signin - logged in");
                return;
            }
            fragment.mainActivity.getSignInLauncher().launch(fragment);
            
        } else if (id == R.id.dashboard2_info_row_profile) {
            // Unlike the other social rows, the profile row launches sign-in when logged out.
            if (!fragment.info.isLoggedIn()) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - profile row - not logged in");
                fragment.mainActivity.getSignInLauncher().launch(fragment);
                return;
            }
            next = new ViewPagerFragmentProfile();
            // The news page is preselected only when news is enabled and newsCount is positive;
            // with newsCount 0, the profile opens on its default page.
            if (!fragment.info.isNewsEnabled() || (fragment.info.newsCount <= 0)) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - profile row - logged in - no news");
            } else {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - profile row - logged in - has news");
                ((ViewPagerFragmentProfile) next).selectPage(NewsActivity.class.getCanonicalName(), null);
            }
        } else if (id == R.id.dashboard2_info_radiofavorites_btn) {
            // Favorites open only when radio is enabled and at least one favorite exists; with
            // favoriteRadioCount 0, the click falls back to the main radio page.
            if (!fragment.info.isRadioEnabled() || (fragment.info.favoriteRadioCount <= 0)) {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - favorite radios - nothing");
                next = new ShoutCastMainActivity();
            } else {
                Log.debug("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id)
                        + " - favorite radios - has them");
                next = new FavoritesListActivity();
            }
            
        } else if (id == R.id.dashboard2_info_row_radio) {
            next = new ShoutCastMainActivity();
        }
        else {
            // Unknown ids are only logged.
            Log.debug("DashboardFragment::mInfoClickListener::onClick: unhandled id=" + Integer.toHexString(id));
        }
        
        // Branches that returned early or launched directly leave next null and skip navigation.
        if (next != null) {
            fragment.getNavigator().show(next);
        }
    }

	private void onHelperClick(View v) {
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
