/*
 * Inflates the common options menu and dispatches its item selections. Inflation happens once per
 * enable call, because inflateMenu clears the flag afterwards. Selections handle Home by closing
 * the side navigator or navigating back, share the current song, and open settings, now playing or
 * debug tools.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.ActivityManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.fragments.ReadyCheck;
import com.pelvazo.lyricplayer.android.actionbar.NowPlaying;
import com.pelvazo.lyricplayer.R;

public final class MainMenuHandler {
    private boolean enabled;
    MainTabbedActivity activity;

    public MainMenuHandler(MainTabbedActivity activity) {
        this.activity = activity;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void inflateMenu(com.actionbarsherlock.a.f menu, com.actionbarsherlock.a.g menuInflater) {
        if (enabled) {
            menuInflater.a(R.menu.common_menu, menu);
            activity.getApplication();
            enabled = false;
        }
    }

    public boolean onMenuItemSelected(com.actionbarsherlock.a.j item)
    {
        boolean handled = true;
        int itemId = item.c();
        if (itemId == android.R.id.home) {
            AndroidUtils.hideKeyboard(this.activity);

            // For Home, an open side navigator takes priority: it is closed and no back navigation
            // happens.
            SideNavigationController actionBarHelper = this.activity.getActionBarHelper();
            if (actionBarHelper.isNavigatorScrolled()) {
                actionBarHelper.closeNavigator();
            }
            else {
                Fragment fragment = this.activity.getScreenNavigator().getCurrentFragment();
                // A ready fragment handles the Home button itself; otherwise navigate back.
                if ((fragment instanceof ReadyCheck) && (((ReadyCheck) fragment).isReady())) {
                    Log.info("AbsMainFragmentActivityMenu::onOptionsItemSelected: ActionBar Home button was handled by a fragment");
                }
                else {
                    this.activity.getScreenNavigator().navigateBack();
                }
            }
        }
        else if (itemId == R.id.menu_post) {
            // The app state is saved first, on both the direct and the player-service share paths.
            this.activity.getAppStateStore().save();

            Fragment fragment = this.activity.getScreenNavigator().getCurrentFragment();
            // A NowPlaying screen supplies its song and title directly. Otherwise the song is
            // fetched from the player service asynchronously through PostShareCommandListener.
            if (fragment instanceof NowPlaying ) {
                Song song = ((NowPlaying)fragment).getCurrentSong();
                String title = ((NowPlaying)fragment).getCurrentTitle();

                PostFragment postFragment = new PostFragment();
                // Both an empty and a null title are passed on as null, so the share then carries
                // no title text.
                if (!TextUtils.isEmpty(title)) {
                    postFragment.shareSongWithLyrics(song, title);
                }
                else {
                    postFragment.shareSongWithLyrics(song, null);
                }

                this.activity.getScreenNavigator().showFragment(postFragment);
            }
            else {
                this.activity.getMenuBuilder().callWithPlayer(new PostShareCommandListener(this));
            }

            // The analytics event is recorded on both paths, even if the later player lookup
            // fails.
            activity.getAnalytics().trackEvent("Lyric Art", "Action Bar Button", "Post", 0L);
        }
        else if (itemId == R.id.menu_settings) {
            this.activity.showCustomizePreferences();
        }
        else if (itemId == R.id.menu_now_playing) {
            this.activity.createPlayerHelper().openNowPlaying();
        }
        else if (itemId == R.id.debug_tools) {
            // Debug tools are not opened while a test monkey is driving the device.
            if (!ActivityManager.isUserAMonkey()) {
                this.activity.getScreenNavigator().showFragment(new DebugToolsActivity());
            }
        }
        else if (itemId != R.id.menu_search) {
            handled = false;
        }

        return handled;
    }
}
