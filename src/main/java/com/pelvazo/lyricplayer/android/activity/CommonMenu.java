/*
 * Handles the options menu items shared across the main activity's screens. needToInflate is set
 * by onStartCreateOptionsMenu and cleared after one inflation or by onStopCreateOptionsMenu, so
 * the common items are added at most once per start call. onOptionsItemSelected dispatches by item
 * id to home navigation, post creation, settings, now playing and debug tools. It returns false
 * for ids it does not know, so the caller can pass them on.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.actionbar.IPostActionBarButtonSongProvider;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.fragments.IFragmentActionBarHomeButtonListener;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

public class CommonMenu {

    private MainTabbedActivity mActivity;
    /**
     * Gate that stops repeated onCreateOptionsMenu calls from adding the common items twice.
     */
    private boolean needToInflate;

    public CommonMenu(MainTabbedActivity activity) {
        mActivity = activity;
    }

    public void onStartCreateOptionsMenu() {
        needToInflate = true;
    }

    public void onStopCreateOptionsMenu() {
        needToInflate = false;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (needToInflate) {
            inflater.inflate(R.menu.common_menu, menu);
            // only adding debug menu for debug version
            if (!mActivity.getAppConfig().isReleaseVersion()) {
                inflater.inflate(R.menu.debug_menu, menu);
            }
            // Cleared after inflating, so only the first call after onStartCreateOptionsMenu adds
            // items.
            needToInflate = false;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only ids outside the chain below set it to false.
        boolean handled = true;


        int id = item.getItemId();
        if (id == android.R.id.home) {

            actionHome();

        } else if (id == R.id.menu_post) {

            actionCreatePost();
            mActivity.getAnalyticsWrapper().logEvent("Lyric Art", "Action Bar Button", "Post", 0L);

        } else if (id == R.id.menu_settings) {

            mActivity.showSettings();

        } else if (id == R.id.menu_now_playing) {

            actionNowPlaying();

        } else if (id == R.id.debug_tools) {

            actionTools();

        } else if (id == R.id.menu_search) {

        } else {
            // Any other id is reported unhandled. menu_search is claimed above but takes no action
            // here.
            handled = false;
        }

        return handled;
    }

    /**
     * Hides the keyboard, then closes the side navigator if it is open. Otherwise the current
     * fragment may consume the press, and if it does not, the navigator goes up one level.
     */
    private void actionHome() {
        AndroidUtils.hideSoftwareKeyboard(mActivity);

        SideNavigatorSlider sideNavigatorSlider = mActivity.getSideNavigationSlider();
        if (sideNavigatorSlider.isSideNavigatorOpen()) {
            sideNavigatorSlider.closeSideNavigator();

        } else {

            Fragment currentFragment = mActivity.getScreenNavigator().getCurrentFragment();
            if ((currentFragment instanceof IFragmentActionBarHomeButtonListener) &&
                    ((IFragmentActionBarHomeButtonListener)currentFragment).handleActionBarHomeButton()) {
                Log.v("AbsMainFragmentActivityMenu::onOptionsItemSelected: ActionBar Home button was handled by a fragment");
            } else {
                mActivity.getScreenNavigator().goUp();
            }

        }
    }

    private void actionCreatePost() {
        // The post button's tip (PostButtonTip) belongs to the host generation that is not built.
        Fragment currentFragment = mActivity.getScreenNavigator().getCurrentFragment();
        // A fragment that provides a song supplies the post's song, and its lyrics are passed only
        // when they are non-empty. Without such a fragment, the player service's current song is
        // used.
        if (currentFragment instanceof IPostActionBarButtonSongProvider) {
            Song song = ((IPostActionBarButtonSongProvider)currentFragment).getSongForPostAction();
            String lyrics = ((IPostActionBarButtonSongProvider)currentFragment).getLyricsForPostAction();
            PostFragment postFragment = new PostFragment();
            if (!TextUtils.isEmpty(lyrics)) {
                postFragment.setArguments(song, lyrics);
            } else {
                postFragment.setArguments(song);
            }
            mActivity.getScreenNavigator().show(postFragment);
        } else {
            // The post is built inside the service command; if getting the status throws
            // RemoteException, the error is logged and no post screen opens.
            mActivity.getPlayerConnection().runPlayerServiceCommand(new PlayerServiceCommand() {

                @Override
                public void runPlayerServiceCommand(IPelvaZoMPD playerService) {
                    try {
                        MPDStatus status = playerService.getMPDStatus();
                        Song song = status.getSong();
                        PostFragment postFragment = new PostFragment();
                        postFragment.setArguments(song);
                        mActivity.getScreenNavigator().show(postFragment);
                    } catch (RemoteException ex) {
                        Log.e("Share: Could not get current song for sharing.  Igorning command", ex);
                    }
                }
            });
        }
    }

    private void actionNowPlaying() {
        mActivity.getMediaPlayerHelper().showMediaPlayer();
    }

    private void actionTools() {
        // isUserAMonkey is true under the Android UI exerciser monkey, and in that case the debug
        // tools are not opened.
        if (!ActivityManager.isUserAMonkey()) {
            mActivity.getScreenNavigator().show(new DebugToolsActivity());
        }
    }

}
