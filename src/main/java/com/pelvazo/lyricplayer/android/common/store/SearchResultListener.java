/*
 * Callback that receives a search's result list, which is null when the search failed.
 */
package com.pelvazo.lyricplayer.android.common.store;

import java.util.List;

/**
 * An interface that provides the callback for a given search result.
 */
public interface SearchResultListener <T> {
  void onResult(List<T> items);
}
