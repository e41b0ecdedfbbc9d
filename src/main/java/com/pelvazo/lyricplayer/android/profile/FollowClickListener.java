/*
 * Handles a click on the follow button in the profile header. When signed in, it builds a FOLLOW
 * or UNFOLLOW task based on the profile's current following flag and shows a cancellable spinner.
 * It then starts the task, whose results go to FollowUnfollowCallback. When signed out, it records
 * followAfterLogin and asks the activity to show the login flow instead.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.ProgressDialog;
import android.view.View;

import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.task.FollowUnfollowTask;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

final class FollowClickListener implements View.OnClickListener {

  final UserProfileHeaderProvider owner;

  FollowClickListener(UserProfileHeaderProvider provider) {
    owner = provider;
  }

  @Override
  public final void onClick(View v) {
    final UserProfileActivity activity = owner.activity;
    // The logged-in check decides between starting the task now and deferring it until after
    // login.
    if (activity.getHelper().isLoggedIn()) {
      FollowUnfollowCallback cb = new FollowUnfollowCallback(activity);

      // start new task & show wait screen
      UserSession2 sess = ((MainTabbedActivity)activity.getActivity()).getTwapiClient();
      int msg = -1;
      // The action is the opposite of the current state: not following leads to FOLLOW, following
      // leads to UNFOLLOW, each with its own message and analytics event.
      if (activity.profile.isFollowing() == false) {
        activity.logEvent("profile_follow");
        activity.followTask = new FollowUnfollowTask(FollowUnfollowTask.Action.FOLLOW, activity.profile.getUuid(), sess, cb);
        msg = R.string.follow_starting;
      } else {
        activity.logEvent("profile_unfollow");
        activity.followTask = new FollowUnfollowTask(FollowUnfollowTask.Action.UNFOLLOW, activity.profile.getUuid(), sess, cb);
        msg = R.string.unfollow_starting;
      }

      // clean up any previous progress
      activity.dismissProgress();

      // show progress
      activity.progressDialog = new ProgressDialog(activity.getActivity());
      activity.progressDialog.setIndeterminate(true);
      activity.progressDialog.setCancelable(true);
      activity.progressDialog.setCanceledOnTouchOutside(false);
      activity.progressDialog.setMessage(activity.getString(msg));
      // Cancelling the dialog is handled by UserProfileCancelListener, which is given the
      // fragment.
      activity.progressDialog.setOnCancelListener(new UserProfileCancelListener(activity));
      activity.progressDialog.show();

      // Starts only after the dialog is shown and followTask is stored, so onPause can cancel it.
      activity.followTask.start();

    } else {

      // The flag is kept in saved state, so the follow can be resumed once the login result comes
      // back.
      activity.followAfterLogin = true;
      ((MainTabbedActivity)activity.getActivity()).getViewStateSaver().requestLogin(activity);
    }

  }

}
