/*
 * Generic background search. doInBackground takes the first request, keeps its listener and asks
 * the subclass for results; onPostExecute hands them to that listener unless the task was
 * cancelled. A failure in fetchSongs is logged and reported as a null result.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.task.AsyncTaskBase;

import java.util.List;

/**
 * A task that searches through an available list of songs.
 *
 * Subclasses need to implement {@code fetchSongs()} by searching some net/local
 * storage for songs and handing those over.
 */
public abstract class SearchTaskBase<T> extends AsyncTaskBase<SearchRequestBase<T>, Void, List<T>> {
  /**
   * Set in doInBackground and read in onPostExecute; stays null if no request ran.
   */
  private SearchResultListener<T> listener = null;
  private final Context context;

  @Override
  protected final List<T> doInBackground(SearchRequestBase<T>... params) {
    // Only the first request is used, so execute must be given at least one.
    SearchRequestBase<T> req = params[0];
    listener = req.listener;
    List<T> result = null;
    try {
      result = fetchSongs(req);
    } catch (Exception e) {
      Log.verboseWithThrowable("MediaStoreSearchSongsTask:doInBackground: " +
          "failed to fetch songs/albums", e);
    }
    return result;
  }

  @Override
  protected final void onPostExecute(List<T> result) {
    super.onPostExecute(result);
    if (!isCancelled() && listener != null) {
      listener.onResult(result);
    }
  }

  public SearchTaskBase(Context context) {
    this.context = context;
  }

  protected abstract List<T> fetchSongs(SearchRequestBase<T> req) throws Exception;
}
