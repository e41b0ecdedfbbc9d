/*
 * Dialog button handler that records a close event and does nothing else.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
  final MediaStorePreviewActivity activity;

  CloseClickListener(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface d, int id) {
    activity.trackEvent("preview_close");
  }
}
