/*
 * Opens EditProfileFragment for the current profile with request code 1;
 * UserProfileActivity.onFragmentResult handles the reply.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.os.Bundle;
import android.view.View;

final class EditProfileClickListener implements View.OnClickListener {

  final UserProfileActivity activity;

  EditProfileClickListener(UserProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    EditProfileFragment frag = new EditProfileFragment();
    Bundle data = EditProfileFragment.newInstance(activity.profile);
    frag.setArguments(data);
    activity.getViewPagerManager().openForResult(frag, activity, 1);
  }

}
