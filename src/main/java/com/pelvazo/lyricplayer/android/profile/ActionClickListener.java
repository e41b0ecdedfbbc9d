/*
 * Forwards clicks to the profile fragment's showPopup, passing the fragment and the clicked view.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

  final UserProfileHeaderProvider owner;

  ActionClickListener(UserProfileHeaderProvider provider) {
    owner = provider;
  }

  @Override
  public final void onClick(View v) {
    owner.activity.showPopup(owner.activity, v);
  }

}
