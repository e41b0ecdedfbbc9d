/*
 * Dialog button handler for buying the previewed song. It records an event, then either starts the
 * partner song search with the preview state's payload when the main activity's storage is a
 * SevenDigitalProvider, or hands off to the activity's store redirect.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.DialogInterface;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.partner.trackapi.SongSearchLauncher;

final class BuyClickListener implements DialogInterface.OnClickListener {
  final MediaStorePreviewActivity activity;

  BuyClickListener(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface d, int id) {
    activity.trackEvent("preview_buysong");
    if (MediaStorePreviewActivity.getMainActivity(activity).getStorage() instanceof SevenDigitalProvider) {
      // Any failure while starting the search is logged and swallowed, and no store redirect
      // follows in that case.
      try {
        SongSearchLauncher.launchSongSearch(activity.getActivity(), (LyricPlayerLib) MediaStorePreviewActivity.getMainActivity(activity).getApplication(),
            activity.previewState.getPayload());
      } catch (Exception e) {
        Log.verboseWithThrowable("Error while redirectiong to 7digital/market", e);
      }
    } else {
      MediaStorePreviewActivity.redirectToStore(activity);
    }
  }
}
