/*
 * Opens ProfileAvatarDialog for the profile's uuid, passing along the avatar bitmap already shown
 * so the dialog has it at hand.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

final class AvatarClickListener implements View.OnClickListener {

  final UserProfileHeaderProvider owner;

  AvatarClickListener(UserProfileHeaderProvider provider) {
    owner = provider;
  }

  @Override
  public final void onClick(View v) {
    Bitmap currentBitmap = owner.activity.avatarView.getBitmap();
    // Nothing happens until the avatar view holds a bitmap, so clicks during image loading are
    // ignored.
    if (null != currentBitmap) {
      ProfileAvatarDialog dlg = new ProfileAvatarDialog();
      String uuid = owner.activity.profile.getUuid();
      Bundle b = new Bundle();
      b.putString("uuid", uuid);
      b.putParcelable("avatar_small_bmp", currentBitmap);
      dlg.setArguments(b);

      owner.activity.getViewPagerManager().showFragment(dlg);
    }
  }

}
