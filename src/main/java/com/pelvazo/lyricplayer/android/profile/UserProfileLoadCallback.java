/*
 * Reacts to the cache load of a listener's profile. On success it stores the profile on the
 * activity and rebuilds the action bar and list content; on finish it rebuilds the action bar
 * again and hides the progress dialog.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.android.cache.CacheListener;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;

/** Called when loading the user's profile */
final class UserProfileLoadCallback implements CacheListener {

    UserProfileLoadCallback(UserProfileActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void onSuccess(Object data) {

        activity.profile = (ListenerProfileInfo) data;
        activity.setupActionBarCallback();
        // save the state of the list and update the list
        AbsListFragment.ListScrolledState scrollState = activity.getListScrollState();
        // The content is refreshed between capturing and restoring the scroll state, so the user
        // keeps their place when the rows are rebuilt.
        activity.refreshContent();
        activity.setListScrollState(scrollState);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        activity.setupActionBarCallback();
        activity.dismissProgress();
    }

    @Override
    public void onError(NetworkDataError errorType, int errorCode) {
        // Only acts while no profile has been loaded yet; an error after a successful load leaves
        // the shown profile in place.
        if (activity.profile == null) {
            activity.getContainerLayout();
        }
    }
    
    final UserProfileActivity activity;

}
