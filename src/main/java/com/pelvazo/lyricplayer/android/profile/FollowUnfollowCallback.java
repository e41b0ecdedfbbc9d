/*
 * Receives the result of a follow or unfollow request started by FollowClickListener. On success
 * it flips the profile's following flag and changes the follower count by one. It also adjusts the
 * list cache, refreshes the songbox updater, writes the profile back to the cache and redraws the
 * list. Every ending path clears followTask, and both success and error close the progress dialog.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.CacheComponents;

final class FollowUnfollowCallback implements NetworkDataCallback {

  final UserProfileActivity activity;

  FollowUnfollowCallback(UserProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Object data, String hotMessage) {
    activity.followTask = null;

    ListenerProfileInfo info = null;
    // The branch uses the state from before the request: a profile that was being followed has
    // just been unfollowed.
    if (activity.profile.isFollowing()) {
      // Unfollowing lowers the count by one, for example from 10 to 9, and following raises it by
      // one.
      activity.profile.setFollowerCount(activity.profile.getFollowerCount() - 1);
      activity.profile.setFollowing(false);

      MainTabbedActivity mainActivity = (MainTabbedActivity)activity.getActivity();
      CacheComponents cache = mainActivity.getCacheService();
      info = activity.profile;
      // The cache is adjusted by -1 on unfollow and +1 on follow, and then the songbox updater is
      // refreshed.
      cache.getListCache().adjust(-1);
      cache.getSongBoxUpdater().refresh();

    } else {
      activity.profile.setFollowerCount(activity.profile.getFollowerCount() + 1);
      activity.profile.setFollowing(true);

      MainTabbedActivity ma = (MainTabbedActivity)activity.getActivity();
      CacheComponents cache = ma.getCacheService();
      info = activity.profile;
      cache.getListCache().adjust(1);
      cache.getSongBoxUpdater().refresh();
    }

    CacheComponents cache = ((MainTabbedActivity)activity.getActivity()).getCacheService();
    ListenerProfileInfo finalInfo = activity.profile;

    // Stores the changed profile so later cache loads return the updated follow state and count.
    cache.getListCache().update(finalInfo);

    activity.getListView().invalidateViews();
    activity.dismissProgress();
  }

  @Override
  public final void onNotModified() {}

  @Override
  public final void onComplete() {
    // Clears the handle so cancelRequests will not cancel a task that has already ended.
    activity.followTask = null;
  }

  @Override
  public final void onError(NetworkDataError errorData, int code) {
    // Error code 3102 also shows the max_muses message as a long toast; every error is logged and
    // closes the dialog.
    if (code == 3102) {
      Toast.makeText(activity.getActivity().getApplicationContext(), R.string.max_muses, Toast.LENGTH_LONG).show();
    } 
    Log.logDebug("UserProfileActivity::FollowUnfollow::error: code=" + code);
    activity.followTask = null;
    activity.dismissProgress();
  }

}
