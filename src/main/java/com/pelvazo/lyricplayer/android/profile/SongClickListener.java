/*
 * Opens the song details screen for a tapped share, using its history id and the PROFILE caller
 * tag.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.adapters.ItemClickListener;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;

/**
 * Implements ItemClickListener without a type argument, so the item arrives as an Object and is
 * cast to SongboxListItemInfo.
 */
final class SongClickListener implements ItemClickListener {

  final UserProfileActivity activity;

  SongClickListener(UserProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(Object object) {
    SongboxListItemInfo song = (SongboxListItemInfo)object;
    SongDetailsFragment.showFor(activity.getViewPagerManager(), song.getHistoryId(), false, SongDetailsFragment.CallerUi.PROFILE);
  }
}
