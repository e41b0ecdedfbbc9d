/*
 * Callback that receives the status a YouTubeVideoSearchThread finished with: STATUS_OK,
 * STATUS_ERROR or STATUS_EMPTY.
 */
package com.pelvazo.lyricplayer.android.video;

public interface SearchResultListener {
    void onSearchResult(int status);
}
