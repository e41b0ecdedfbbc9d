/*
 * Receives store search results for the preview screen and chooses which song, if any, to show. It
 * hides the progress indicator and then sets a state on the activity: 4 for a null list, 3 for an
 * empty list or no usable match, and 2 with the chosen song. The views are refreshed last in every
 * case.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.text.TextUtils;

import com.pelvazo.common.model.SongInfo;

import java.util.List;

/**
 * We have results from a song search.
 *
 * The UI for the preview screen is updated with the result.
 */
final class PreviewResultCallback implements SearchResultListener<SongInfo> {
  final MediaStorePreviewActivity activity;

  PreviewResultCallback(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(List<SongInfo> items) {
    MediaStorePreviewActivity.hideProgress(activity);
    // SearchTaskBase delivers null when fetching threw or when a lookup by id found nothing.
    if (items == null) {
      MediaStorePreviewActivity.setState(activity, 4, null);
    } else if (items.isEmpty()) {
      MediaStorePreviewActivity.setState(activity, 3, null);
    } else if (activity.useBestMatch && TextUtils.isEmpty(activity.songId)) {
      // If not searching for a specific song ID then we prefer to find the "best"
      // match.
      SongMatcher f = MediaStorePreviewActivity.getMainActivity(activity).getStoreDatabase();
      // Index from findBestMatch's four passes; -1 means even the loosest pass found nothing.
      int best_idx = f.findBestMatch(activity.artist, activity.title, items);
      if (best_idx != -1) {
        MediaStorePreviewActivity.setState(activity, 2, items.get(best_idx));
      } else {
        MediaStorePreviewActivity.setState(activity, 3, null);
      }
    } else {
      // Otherwise the first result is taken
      MediaStorePreviewActivity.setState(activity, 2, items.get(0));
    }
    activity.updateViews();
  }
}
