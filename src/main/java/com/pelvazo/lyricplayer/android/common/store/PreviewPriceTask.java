/*
 * Background task for the preview screen: doInBackground calls TrackApi.fetchPreviewUrl with the
 * first parameter, and onPostExecute writes the returned URL into the current song's sample URL,
 * moves the activity to state 2 with that song and refreshes the views.
 */
package com.pelvazo.lyricplayer.android.common.store;

import com.pelvazo.common.task.AsyncTaskBase;
import com.pelvazo.partner.trackapi.TrackApi;

/**
 * Looks up the preview URL for the previewed song in the background. When the lookup
 * completes, it is stored on the song and the UI is updated.
 */
final class PreviewPriceTask extends AsyncTaskBase<String, Void, String> {
  final MediaStorePreviewActivity activity;

  @Override
  protected final String doInBackground(String... param) {
    // Exactly one parameter is expected; an empty array throws.
    return TrackApi.fetchPreviewUrl(param[0]);
  }

  PreviewPriceTask(MediaStorePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final void onPostExecute(String url) {
    super.onPostExecute(url);
    // A null song is tolerated, but state 2 is still set with it.
    if (activity.song != null) {
      activity.song.sample_url = url;
    }
    MediaStorePreviewActivity.setState(activity, 2, activity.song);
    activity.updateViews();
  }
}
